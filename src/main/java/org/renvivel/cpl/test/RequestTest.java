/*
 * Runs the master bias request through its recipe, checking its products, its failure once every
 * input is unmarked, and the text that logging and CPL messages write. Both tests get a fresh
 * request from JNICPLTest.getMasterBiasRequest.
 */
package org.renvivel.cpl.test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.renvivel.cpl.CPLException;
import org.renvivel.cpl.FrameList;
import org.renvivel.cpl.MarkedFrameList;
import org.renvivel.cpl.Parameter;
import org.renvivel.cpl.Request;
import org.renvivel.cpl.jni.CPLControl;
import org.renvivel.cpl.jni.StreamMessageListener;

/**
 * Tests the Request class through the master bias recipe.
 */
public class RequestTest extends TestCase {

    public RequestTest( String name ) {
        super( name );
    }

    /**
     * The request's own crebadpixmap parameter brings the bad pixel map
     * among the products, and with every input frame unmarked the run fails.
     */
    public void testRequest() throws Exception {
        Request req = JNICPLTest.getMasterBiasRequest();
        Parameter[] params = req.getParameters();
        // Sets the eighth parameter to true before execution, after which exactly one product
        // tagged BAD_PIXEL_MAP is expected.
        params[ 7 ].setValue( Boolean.TRUE );
        FrameList products = req.execute();
        assertEquals( 1, products.selectByTag( "BAD_PIXEL_MAP" ).size() );

        MarkedFrameList inputs = req.getInputFrames();
        // Every input frame is unmarked, so execution must throw a CPLException whose message
        // mentions BIAS.
        for ( int i = 0; i < inputs.size(); i++ ) {
            inputs.setMarked( i, false );
        }
        try {
            req.execute();
            fail();
        }
        catch ( CPLException e ) {
            assertTrue( e.getMessage(), e.getMessage().indexOf( "BIAS" ) >= 0 );
        }
    }

    /**
     * executeWithLogging prints the recipe, parameters, inputs and products,
     * and a StreamMessageListener prints CPL's messages to its streams.
     */
    public void testLoggingAndMessages() throws Exception {
        Request req = JNICPLTest.getMasterBiasRequest();
        CPLDebug debug = new CPLDebug();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Each stream flushes automatically, so the byte buffers hold all of the text by the time
        // the assertions read them.
        debug.out_ = new PrintStream( buf, true );
        // CPLControl keeps this listener in its static list for the rest of the JVM, so later runs
        // in the same process also write to these buffers.
        CPLControl.addMessageListener(
            new StreamMessageListener( new PrintStream( out, true ),
                                       new PrintStream( err, true ) ) );
        debug.executeWithLogging( req.getRecipe(), req.getParameters(),
                                  req.getInputFrames() );
        assertTrue( out.toString(), out.toString().endsWith(
                        "[ INFO  ] Combined 3 BIAS frames by median\n" ) );
        assertTrue( err.toString(), err.toString().startsWith( "[ ERROR ]" ) );
        String log = buf.toString();
        // Compares positions in the log: the parameter line and the product line must each come
        // after their section headings.
        assertTrue( log, log.indexOf( "giraffe.masterbias.crebadpixmap = false" )
                         > log.indexOf( "PARAMETERS:" ) );
        assertTrue( log, log.indexOf( "master_bias.fits [MASTER_BIAS]" )
                         > log.indexOf( "OUTPUT FRAMES:" ) );
    }

    public static TestSuite suite() {
        return new TestSuite( RequestTest.class );
    }

    public static void main( String[] args ) {
        TestRunner.run( suite() );
    }
}
