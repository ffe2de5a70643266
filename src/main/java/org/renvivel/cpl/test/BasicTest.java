/*
 * Checks that the native layer starts up, by building a LibraryLoader and counting any thrown
 * exception as a test error.
 */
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
     * Passes when the constructor returns; an LTDLException propagates and is reported as an
     * error, not a failure.
     */
    public void testInitialization()
            throws LTDLException {
        new LibraryLoader();
    }

    public static TestSuite suite() {
        return new TestSuite( BasicTest.class );
    }

    public static void main( String[] args ) {
        TestRunner.run( suite() );
    }
}
