/*
 * Gathers the tests of nine test classes into one suite through each class's static suite method,
 * and main runs that suite with the text runner. CPLFrameTest and GUITest, which open windows, are
 * not added.
 */
package org.renvivel.cpl.test;

import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Top-level aggregate of all jUnit unit tests for this package.
 */
public class AllTests {

    public static TestSuite suite() {
        TestSuite suite = new TestSuite();
        suite.addTest( BasicTest.suite() );
        suite.addTest( ConstraintTest.suite() );
        suite.addTest( FrameTest.suite() );
        suite.addTest( FrameListTest.suite() );
        suite.addTest( NativeTest.suite() );
        suite.addTest( JNICPLTest.suite() );
        suite.addTest( PluginLibraryTest.suite() );
        suite.addTest( RequestTest.suite() );
        suite.addTest( IconsTest.suite() );
        return suite;
    }
    
    public static void main( String[] args ) {
        TestRunner.run( suite() );
    }
}
