package org.renvivel.cpl.test;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.renvivel.cpl.jni.LTDLException;
import org.renvivel.cpl.jni.LibraryLoader;

/**
 * Tests basic non-CPL specific functionality of the native layer.
 */
public class BasicTest extends TestCase {

    public BasicTest( String name ) {
        super( name );
    }

    /**
     * The test passes if the constructor returns normally. An LTDLException is reported as an
     * error.
     */
    public void testInitialization()
            throws LTDLException {
        new LibraryLoader();
    }

    public static TestSuite suite() {
        // The Class object is looked up once and cached in testClass for later calls.
        return new TestSuite( testClass == null ?
                ( testClass = classForName( "org.renvivel.cpl.test.BasicTest" ) ) :
                testClass );
    }

    public static void main( String[] args ) {
        TestRunner.run( suite() );
    }

    static Class testClass;

    static Class classForName( String className ) {
        try {
            return Class.forName( className );
        }
        catch ( ClassNotFoundException e ) {
            // The checked exception is turned into an Error, so suite() needs no throws clause.
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
