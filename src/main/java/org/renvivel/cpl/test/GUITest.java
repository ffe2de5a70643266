/*
 * Shows a RecipeSelector over three recipe libraries in a window for manual use; main runs the
 * setup and the selector directly, without a test runner.
 */
package org.renvivel.cpl.test;

import javax.swing.JFrame;

import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.renvivel.cpl.RecipeLibrary;
import org.renvivel.cpl.gui.RecipeSelector;
import org.renvivel.cpl.jni.LTDLException;

public class GUITest extends TestCase {

    private RecipeLibrary[] libs;

    public GUITest( String name ) {
        super( name );
    }

    /**
     * Takes the Giraffe library from JNICPLTest, the test library from PluginLibraryTest and a new
     * TestLibrary; loading can throw LTDLException, which main catches.
     */
    public void setUp() throws LTDLException {
        RecipeLibrary lib1 = JNICPLTest.getGiraffeLibrary();
        RecipeLibrary lib2 = PluginLibraryTest.getTestLibrary();
        RecipeLibrary lib3 = new TestLibrary();
        libs = new RecipeLibrary[] { lib1, lib2, lib3, };
    }

    /**
     * Returns as soon as the window is shown; the selector's callbacks then run on the event
     * thread, and closing the window by its frame exits the JVM.
     */
    public void testSelector() {
        final JFrame frame = new JFrame();
        RecipeSelector rsel = new RecipeSelector( libs ) {
            // On approval the window is closed and the master-bias input frames are built, with
            // any exception printed rather than passed on.
            protected void approveSelection() {
                getSelectedRecipe();
                frame.dispose();
                try {
                    JNICPLTest.getMasterBiasInputFrames();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            protected void cancelSelection() {
                System.out.println( "Selection cancelled." );
                frame.dispose();
            }
        };
        frame.getContentPane().add( rsel );
        frame.pack();
        frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        frame.setVisible( true );
    }


    public static TestSuite suite() {
        return new TestSuite( GUITest.class );
    }

    public static void main( String[] args ) {
        // This runs without TestRunner. "SETUP OK" is printed only when setUp succeeds; otherwise
        // the error is printed and no selector is shown.
        GUITest t = new GUITest( "hi" );
        try {
            t.setUp();
            System.out.println( "SETUP OK" );
        } catch ( LTDLException e ) {
            e.printStackTrace();
            return;
        }
        t.testSelector();
    }
}
