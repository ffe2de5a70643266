# Builds the JNI library and the test plugin libraries into $(OUT), the
# directory in which the tests run.  Maven runs this after compiling Java.
OUT ?= target
JAVA_HOME ?= $(shell dirname $$(dirname $$(readlink -f $$(which javac))))
CFLAGS = -O2 -Wall -fPIC -shared -I$(JAVA_HOME)/include \
         -I$(JAVA_HOME)/include/linux
LDLIBS = -lcplcore -lcplui -lcext

all: $(OUT)/libcpljni.so $(OUT)/libtestplugins.so \
     $(OUT)/recipes/testgimasterbias.so

$(OUT)/libcpljni.so: src/main/c/cpljni.c
$(OUT)/libcpljni.so: LDLIBS += -lltdl
$(OUT)/libtestplugins.so: src/test/c/testplugins.c
$(OUT)/recipes/testgimasterbias.so: src/test/c/testgimasterbias.c

$(OUT)/%.so:
	mkdir -p $(@D)
	$(CC) $(CFLAGS) -o $@ $< $(LDLIBS)
