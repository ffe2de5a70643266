/*
 * JNI layer of the CPL binding: opens plugin libraries with libltdl, reads
 * their plugins, runs recipes through CPL and passes CPL's messages to Java.
 */

#include <fcntl.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#include <jni.h>
#include <ltdl.h>
#include <cpl.h>
#include <cxmessages.h>

/* Native state of a PluginLibrary, kept in its nativeState_ byte array. */
typedef struct {
    lt_dlhandle handle;
    cpl_pluginlist *list;
} LibState;

static JavaVM *jvm_;
static jclass control_;
static jmethodID message_;

JNIEXPORT jint JNICALL JNI_OnLoad( JavaVM *vm, void *reserved ) {
    jvm_ = vm;
    cpl_init( CPL_INIT_DEFAULT );
    return JNI_VERSION_1_4;
}

static void throwNew( JNIEnv *env, const char *cls, const char *msg ) {
    (*env)->ThrowNew( env, (*env)->FindClass( env, cls ), msg );
}

static void throwLTDL( JNIEnv *env ) {
    const char *err = lt_dlerror();
    throwNew( env, "org/renvivel/cpl/jni/LTDLException",
              err ? err : "libltdl error" );
}

static void setString( JNIEnv *env, jobjectArray array, int i,
                       const char *s ) {
    jstring js = s ? (*env)->NewStringUTF( env, s ) : NULL;
    (*env)->SetObjectArrayElement( env, array, i, js );
    (*env)->DeleteLocalRef( env, js );
}

/* Returns a cpl_malloc'ed copy of a string array element, or NULL. */
static char *getString( JNIEnv *env, jobjectArray array, int i ) {
    jstring js = (*env)->GetObjectArrayElement( env, array, i );
    const char *s;
    char *copy;
    if ( js == NULL ) {
        return NULL;
    }
    s = (*env)->GetStringUTFChars( env, js, NULL );
    copy = cpl_strdup( s );
    (*env)->ReleaseStringUTFChars( env, js, s );
    (*env)->DeleteLocalRef( env, js );
    return copy;
}

static jobjectArray newStrings( JNIEnv *env, int n ) {
    return (*env)->NewObjectArray( env, n,
               (*env)->FindClass( env, "java/lang/String" ), NULL );
}

/* ---- Messages ---- */

static void message( int kind, const char *domain, const char *msg,
                     int level ) {
    JNIEnv *env;
    jstring jdomain, jmsg;
    (*jvm_)->GetEnv( jvm_, (void **) &env, JNI_VERSION_1_4 );
    jdomain = domain ? (*env)->NewStringUTF( env, domain ) : NULL;
    jmsg = (*env)->NewStringUTF( env, msg );
    (*env)->CallStaticVoidMethod( env, control_, message_, kind, jdomain,
                                  jmsg, level );
    (*env)->DeleteLocalRef( env, jdomain );
    (*env)->DeleteLocalRef( env, jmsg );
}

static void printOut( const cxchar *msg ) {
    message( 0, NULL, msg, 0 );
}

static void printErr( const cxchar *msg ) {
    message( 1, NULL, msg, 0 );
}

static void printLog( const cxchar *domain, cx_log_level_flags level,
                      const cxchar *msg, cxptr data ) {
    message( 2, domain, msg, level );
}

JNIEXPORT void JNICALL
Java_org_renvivel_cpl_jni_CPLControl_nativeSetHandlers( JNIEnv *env,
                                                         jclass cls ) {
    control_ = (*env)->NewGlobalRef( env, cls );
    message_ = (*env)->GetStaticMethodID( env, cls, "message",
                   "(ILjava/lang/String;Ljava/lang/String;I)V" );
    cx_print_set_handler( printOut );
    cx_printerr_set_handler( printErr );
    cx_log_set_default_handler( printLog );
}

/* ---- Libraries ---- */

JNIEXPORT void JNICALL
Java_org_renvivel_cpl_jni_LibraryLoader_nativeInit( JNIEnv *env,
                                                     jobject self ) {
    if ( lt_dlinit() ) {
        throwLTDL( env );
    }
}

JNIEXPORT void JNICALL
Java_org_renvivel_cpl_jni_LibraryLoader_nativeExit( JNIEnv *env,
                                                     jobject self ) {
    if ( lt_dlexit() ) {
        throwLTDL( env );
    }
}

/* Makes a recipe from a plugin and runs its initialise function. */
static cpl_recipe *newRecipe( const cpl_plugin *plugin ) {
    cpl_recipe *recipe = cpl_calloc( 1, sizeof *recipe );
    cpl_plugin_copy( &recipe->interface, plugin );
    cpl_plugin_get_init( plugin )( &recipe->interface );
    return recipe;
}

/* Runs a recipe's deinitialise function and frees it. */
static void deleteRecipe( cpl_recipe *recipe ) {
    cpl_plugin_get_deinit( &recipe->interface )( &recipe->interface );
    cpl_plugin_delete( &recipe->interface );
}

/* Formats the value of the given type as a string. */
static void setValue( JNIEnv *env, jobjectArray array, int i, cpl_type type,
                      int ival, double dval, const char *sval ) {
    char buf[ 32 ];
    if ( type == CPL_TYPE_BOOL ) {
        sval = ival ? "true" : "false";
    }
    else if ( type == CPL_TYPE_INT ) {
        snprintf( buf, sizeof buf, "%d", ival );
        sval = buf;
    }
    else if ( type == CPL_TYPE_DOUBLE ) {
        snprintf( buf, sizeof buf, "%.17g", dval );
        sval = buf;
    }
    setString( env, array, i, sval );
}

/* Describes a parameter as JNIRecipe's constructor reads it. */
static jobjectArray describe( JNIEnv *env, const cpl_parameter *p ) {
    cpl_type t = cpl_parameter_get_type( p );
    cpl_parameter_class c = cpl_parameter_get_class( p );
    int isInt = t == CPL_TYPE_INT, isDouble = t == CPL_TYPE_DOUBLE;
    int isString = t == CPL_TYPE_STRING;
    int n = c == CPL_PARAMETER_CLASS_ENUM ? cpl_parameter_get_enum_size( p )
          : c == CPL_PARAMETER_CLASS_RANGE ? 2 : 0;
    const char *fixed[] = {
        cpl_parameter_get_name( p ), cpl_parameter_get_context( p ),
        cpl_parameter_get_help( p ), cpl_parameter_get_tag( p ),
        t == CPL_TYPE_BOOL ? "BOOL" : isInt ? "INT"
                           : isDouble ? "DOUBLE" : "STRING",
        c == CPL_PARAMETER_CLASS_ENUM ? "enum"
        : c == CPL_PARAMETER_CLASS_RANGE ? "range" : "value",
    };
    jobjectArray desc = newStrings( env, 7 + n );
    int i;
    for ( i = 0; i < 6; i++ ) {
        setString( env, desc, i, fixed[ i ] );
    }
    setValue( env, desc, 6, t,
              t == CPL_TYPE_BOOL ? cpl_parameter_get_default_bool( p )
              : isInt ? cpl_parameter_get_default_int( p ) : 0,
              isDouble ? cpl_parameter_get_default_double( p ) : 0,
              isString ? cpl_parameter_get_default_string( p ) : NULL );
    for ( i = 0; i < n; i++ ) {
        if ( c == CPL_PARAMETER_CLASS_ENUM ) {
            setValue( env, desc, 7 + i, t,
                      isInt ? cpl_parameter_get_enum_int( p, i ) : 0,
                      isDouble ? cpl_parameter_get_enum_double( p, i ) : 0,
                      isString ? cpl_parameter_get_enum_string( p, i )
                               : NULL );
        }
        else {
            setValue( env, desc, 7 + i, t,
                      ! isInt ? 0 : i ? cpl_parameter_get_range_max_int( p )
                                      : cpl_parameter_get_range_min_int( p ),
                      ! isDouble ? 0
                      : i ? cpl_parameter_get_range_max_double( p )
                          : cpl_parameter_get_range_min_double( p ), NULL );
        }
    }
    return desc;
}

/* Makes a JNIRecipe for a recipe plugin. */
static jobject newJNIRecipe( JNIEnv *env, const cpl_plugin *plugin ) {
    const char *info[] = {
        cpl_plugin_get_name( plugin ), cpl_plugin_get_synopsis( plugin ),
        cpl_plugin_get_description( plugin ), cpl_plugin_get_author( plugin ),
        cpl_plugin_get_email( plugin ), cpl_plugin_get_copyright( plugin ),
    };
    jclass cls = (*env)->FindClass( env, "org/renvivel/cpl/jni/JNIRecipe" );
    jobjectArray jinfo = newStrings( env, 6 );
    jobjectArray params;
    cpl_recipe *recipe = newRecipe( plugin );
    const cpl_parameter *p;
    int i;
    for ( i = 0; i < 6; i++ ) {
        setString( env, jinfo, i, info[ i ] );
    }
    params = (*env)->NewObjectArray( env,
                 cpl_parameterlist_get_size( recipe->parameters ),
                 (*env)->FindClass( env, "[Ljava/lang/String;" ), NULL );
    for ( i = 0, p = cpl_parameterlist_get_first( recipe->parameters );
          p != NULL;
          i++, p = cpl_parameterlist_get_next( recipe->parameters ) ) {
        jobjectArray desc = describe( env, p );
        (*env)->SetObjectArrayElement( env, params, i, desc );
        (*env)->DeleteLocalRef( env, desc );
    }
    deleteRecipe( recipe );
    return (*env)->NewObject( env, cls,
               (*env)->GetMethodID( env, cls, "<init>",
                   "(J[Ljava/lang/String;J[[Ljava/lang/String;)V" ),
               (jlong) (intptr_t) plugin, jinfo,
               (jlong) cpl_plugin_get_version( plugin ), params );
}

/* Makes a NonRecipePlugin or a BadAPIPlugin for a plugin. */
static jobject newOtherPlugin( JNIEnv *env, const cpl_plugin *plugin ) {
    int badApi = cpl_plugin_get_api( plugin ) != CPL_PLUGIN_API;
    jclass cls = (*env)->FindClass( env, badApi
                     ? "org/renvivel/cpl/jni/BadAPIPlugin"
                     : "org/renvivel/cpl/jni/NonRecipePlugin" );
    jstring name = (*env)->NewStringUTF( env, cpl_plugin_get_name( plugin ) );
    return (*env)->NewObject( env, cls,
               (*env)->GetMethodID( env, cls, "<init>",
                                    "(Ljava/lang/String;J)V" ),
               name, (jlong) ( badApi ? cpl_plugin_get_api( plugin )
                                      : cpl_plugin_get_type( plugin ) ) );
}

static int isRecipe( const cpl_plugin *plugin ) {
    return cpl_plugin_get_api( plugin ) == CPL_PLUGIN_API
        && cpl_plugin_get_type( plugin ) == CPL_PLUGIN_TYPE_RECIPE;
}

JNIEXPORT jobject JNICALL
Java_org_renvivel_cpl_jni_LibraryLoader_nativeLoad( JNIEnv *env,
                                                     jobject self,
                                                     jstring location ) {
    const char *path = (*env)->GetStringUTFChars( env, location, NULL );
    LibState state;
    int (*getInfo)( cpl_pluginlist * );
    jclass cls;
    jbyteArray jstate;
    jobjectArray recipes, others;
    const cpl_plugin *plugin;
    int nRecipes = 0, iRecipe = 0, iOther = 0;

    state.handle = lt_dlopen( path );
    (*env)->ReleaseStringUTFChars( env, location, path );
    if ( state.handle == NULL ) {
        throwLTDL( env );
        return NULL;
    }
    getInfo = (int (*)( cpl_pluginlist * ))
              lt_dlsym( state.handle, "cpl_plugin_get_info" );
    if ( getInfo == NULL ) {
        throwLTDL( env );
        lt_dlclose( state.handle );
        return NULL;
    }
    state.list = cpl_pluginlist_new();
    getInfo( state.list );
    for ( plugin = cpl_pluginlist_get_first( state.list ); plugin != NULL;
          plugin = cpl_pluginlist_get_next( state.list ) ) {
        nRecipes += isRecipe( plugin );
    }
    recipes = (*env)->NewObjectArray( env, nRecipes,
                  (*env)->FindClass( env, "org/renvivel/cpl/jni/JNIRecipe" ),
                  NULL );
    others = (*env)->NewObjectArray( env,
                 cpl_pluginlist_get_size( state.list ) - nRecipes,
                 (*env)->FindClass( env, "org/renvivel/cpl/jni/OtherPlugin" ),
                 NULL );
    for ( plugin = cpl_pluginlist_get_first( state.list );
          plugin != NULL && ! (*env)->ExceptionCheck( env );
          plugin = cpl_pluginlist_get_next( state.list ) ) {
        int recipe = isRecipe( plugin );
        jobject item = recipe ? newJNIRecipe( env, plugin )
                              : newOtherPlugin( env, plugin );
        if ( recipe ) {
            (*env)->SetObjectArrayElement( env, recipes, iRecipe++, item );
        }
        else {
            (*env)->SetObjectArrayElement( env, others, iOther++, item );
        }
        (*env)->DeleteLocalRef( env, item );
    }
    if ( (*env)->ExceptionCheck( env ) ) {
        cpl_pluginlist_delete( state.list );
        lt_dlclose( state.handle );
        return NULL;
    }
    jstate = (*env)->NewByteArray( env, sizeof state );
    (*env)->SetByteArrayRegion( env, jstate, 0, sizeof state,
                                (jbyte *) &state );
    cls = (*env)->FindClass( env, "org/renvivel/cpl/jni/PluginLibrary" );
    return (*env)->NewObject( env, cls,
               (*env)->GetMethodID( env, cls, "<init>",
                   "([BLjava/lang/String;[Lorg/renvivel/cpl/jni/JNIRecipe;"
                   "[Lorg/renvivel/cpl/jni/OtherPlugin;)V" ),
               jstate, location, recipes, others );
}

JNIEXPORT void JNICALL
Java_org_renvivel_cpl_jni_PluginLibrary_nativeUnload( JNIEnv *env,
                                                       jobject self ) {
    LibState state;
    jbyteArray jstate = (*env)->GetObjectField( env, self,
        (*env)->GetFieldID( env, (*env)->GetObjectClass( env, self ),
                            "nativeState_", "[B" ) );
    (*env)->GetByteArrayRegion( env, jstate, 0, sizeof state,
                                (jbyte *) &state );
    cpl_pluginlist_delete( state.list );
    if ( lt_dlclose( state.handle ) ) {
        throwLTDL( env );
    }
}

/* ---- Recipe execution ---- */

/* Makes a frame from five strings: file, tag, group, level, type codes. */
static cpl_frame *newFrame( JNIEnv *env, jobjectArray frames, int i ) {
    cpl_frame *frame = cpl_frame_new();
    char *s[ 5 ];
    int j;
    for ( j = 0; j < 5; j++ ) {
        s[ j ] = getString( env, frames, i + j );
    }
    cpl_frame_set_filename( frame, s[ 0 ] );
    if ( s[ 1 ] != NULL ) {
        cpl_frame_set_tag( frame, s[ 1 ] );
    }
    cpl_frame_set_group( frame, atoi( s[ 2 ] ) );
    cpl_frame_set_level( frame, atoi( s[ 3 ] ) );
    cpl_frame_set_type( frame, 1 << atoi( s[ 4 ] ) );
    for ( j = 0; j < 5; j++ ) {
        cpl_free( s[ j ] );
    }
    return frame;
}

/* Writes a frame as five strings, as newFrame reads them. */
static void putFrame( JNIEnv *env, jobjectArray frames, int i,
                      const cpl_frame *frame ) {
    char codes[ 3 ][ 12 ];
    int type = 0, j;
    while ( ( 1 << type ) < cpl_frame_get_type( frame ) ) {
        type++;
    }
    snprintf( codes[ 0 ], 12, "%d", cpl_frame_get_group( frame ) );
    snprintf( codes[ 1 ], 12, "%d", cpl_frame_get_level( frame ) );
    snprintf( codes[ 2 ], 12, "%d", type );
    setString( env, frames, i, cpl_frame_get_filename( frame ) );
    setString( env, frames, i + 1, cpl_frame_get_tag( frame ) );
    for ( j = 0; j < 3; j++ ) {
        setString( env, frames, i + 2 + j, codes[ j ] );
    }
}

/* Sets a parameter of the recipe by name from its string value. */
static void setParameter( cpl_parameterlist *params, const char *name,
                          const char *value ) {
    cpl_parameter *p = cpl_parameterlist_find( params, name );
    cpl_type type = p ? cpl_parameter_get_type( p ) : CPL_TYPE_INVALID;
    if ( type == CPL_TYPE_BOOL ) {
        cpl_parameter_set_bool( p, ! strcmp( value, "true" ) );
    }
    else if ( type == CPL_TYPE_INT ) {
        cpl_parameter_set_int( p, atoi( value ) );
    }
    else if ( type == CPL_TYPE_DOUBLE ) {
        cpl_parameter_set_double( p, strtod( value, NULL ) );
    }
    else if ( type == CPL_TYPE_STRING ) {
        cpl_parameter_set_string( p, value );
    }
}

JNIEXPORT jobjectArray JNICALL
Java_org_renvivel_cpl_jni_JNIRecipe_nativeExecute( JNIEnv *env, jclass cls,
                                                    jlong plugin,
                                                    jobjectArray values,
                                                    jobjectArray frames,
                                                    jstring dir ) {
    cpl_recipe *recipe;
    jobjectArray products = NULL;
    char error[ 1024 ];
    int i, n, status, cwd;

    cpl_error_reset();
    recipe = newRecipe( (const cpl_plugin *) (intptr_t) plugin );
    for ( i = 0; i < (*env)->GetArrayLength( env, values ); i += 2 ) {
        char *name = getString( env, values, i );
        char *value = getString( env, values, i + 1 );
        setParameter( recipe->parameters, name, value );
        cpl_free( name );
        cpl_free( value );
    }
    recipe->frames = cpl_frameset_new();
    for ( i = 0; i < (*env)->GetArrayLength( env, frames ); i += 5 ) {
        cpl_frame *frame = newFrame( env, frames, i );
        if ( cpl_frameset_insert( recipe->frames, frame ) ) {
            cpl_frame_delete( frame );
        }
    }
    n = cpl_frameset_get_size( recipe->frames );

    cwd = open( ".", O_RDONLY );
    if ( dir != NULL ) {
        const char *path = (*env)->GetStringUTFChars( env, dir, NULL );
        if ( chdir( path ) ) {
            cpl_error_set_message( cpl_func, CPL_ERROR_FILE_IO,
                                   "Cannot enter %s", path );
        }
        (*env)->ReleaseStringUTFChars( env, dir, path );
    }
    status = cpl_error_get_code()
           ? -1 : cpl_plugin_get_exec( &recipe->interface )( &recipe->interface );
    if ( fchdir( cwd ) ) {
        cpl_error_set_message( cpl_func, CPL_ERROR_FILE_IO,
                               "Cannot return to the working directory" );
    }
    close( cwd );

    if ( cpl_error_get_code() ) {
        snprintf( error, sizeof error, "%s", cpl_error_get_message() );
    }
    else if ( status ) {
        snprintf( error, sizeof error, "Recipe %s failed with status %d",
                  cpl_plugin_get_name( &recipe->interface ), status );
    }
    else {
        products = newStrings( env, 5 * ( cpl_frameset_get_size(
                                              recipe->frames ) - n ) );
        for ( i = n; i < cpl_frameset_get_size( recipe->frames ); i++ ) {
            putFrame( env, products, 5 * ( i - n ),
                      cpl_frameset_get_position( recipe->frames, i ) );
        }
    }
    cpl_frameset_delete( recipe->frames );
    deleteRecipe( recipe );
    cpl_error_reset();
    if ( products == NULL ) {
        throwNew( env, "org/renvivel/cpl/CPLException", error );
    }
    return products;
}

/* ---- Self-check ---- */

JNIEXPORT void JNICALL
Java_org_renvivel_cpl_test_NativeTest_nativeLTDLTest( JNIEnv *env,
                                                       jclass cls ) {
    lt_dlhandle handle = NULL;
    const char *err = NULL;
    if ( lt_dlinit() ) {
        err = lt_dlerror();
    }
    else {
        if ( ( handle = lt_dlopenext( "libcplcore" ) ) == NULL ||
             lt_dlsym( handle, "cpl_version_get_version" ) == NULL ) {
            err = lt_dlerror();
        }
        if ( handle != NULL && lt_dlclose( handle ) && err == NULL ) {
            err = lt_dlerror();
        }
        if ( lt_dlexit() && err == NULL ) {
            err = lt_dlerror();
        }
    }
    if ( err != NULL ) {
        throwNew( env, "java/lang/Error", err );
    }
}
