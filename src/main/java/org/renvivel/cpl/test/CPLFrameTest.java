/*
 * Opens a CPLFrame window wired to a new LibraryLoader and the master-bias request built by
 * JNICPLTest, so it can be checked by eye.
 */
package org.renvivel.cpl.test;

import javax.swing.JFrame;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.renvivel.cpl.CPLException;
import org.renvivel.cpl.RecipeLibrary;
import org.renvivel.cpl.gui.CPLFrame;
import org.renvivel.cpl.jni.LTDLException;
import org.renvivel.cpl.jni.LibraryLoader;

/**
 * Tests the CPLFrame class.
 */
public class CPLFrameTest extends TestCase {

    private RecipeLibrary[] libs;

    public CPLFrameTest( String name ) {
        super( name );
    }

    /**
     * Has no assertions, so it passes if no step throws; it returns once the window is shown, and
     * closing that window exits the JVM.
     */
    public void testCPLFrame() throws CPLException, LTDLException {
        CPLFrame cf = new CPLFrame( null );
        cf.setLibraryLoader( new LibraryLoader() );
        cf.setSingleRequest( JNICPLTest.getMasterBiasRequest() );
        cf.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        cf.setVisible( true );
    }


    public static TestSuite suite() {
        return new TestSuite( CPLFrameTest.class );
    }

    public static void main( String[] args ) {
        TestRunner.run( suite() );
    }
}
