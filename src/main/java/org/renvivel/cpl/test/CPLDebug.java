package org.renvivel.cpl.test;

import java.io.PrintStream;
import java.util.Iterator;

import org.renvivel.cpl.CPLException;
import org.renvivel.cpl.Frame;
import org.renvivel.cpl.FrameList;
import org.renvivel.cpl.Parameter;
import org.renvivel.cpl.Recipe;

/**
 * Implements some simple functions to make debugging prototype recipe
 * implementations easier.
 * Methods include log<em>XXX</em> (print the item) and
 * <em>XXX</em>WithLogging (do the work and print the arguments)
 */
public class CPLDebug {

    /**
     * Where to write text.
     */
    PrintStream out_;


    /**
     * Default constructor.
     * Sets output to System.out.
     */
    public CPLDebug() {
        // out_ is package-private, so other classes in this package can redirect the output after
        // construction.
        out_ = System.out;
    }


    /**
     * Print a message.
     * Useful while debugging.
     *
     * @param  text  text to display
     */
    public void log( String text ) {
        out_.println( text );
    }


    /**
     * Executes a recipe, logging the parameters inputs and outputs.
     *
     * @param   recipe  recipe to execute
     * @param   params  recipe parameters
     * @param   inFrames  recipe inputs
     * @return  recipe outputs
     * @throws  CPLException  in case of error
     */
    public FrameList executeWithLogging( Recipe recipe,
                                         Parameter[] params,
                                         FrameList inFrames )
            throws CPLException {
        // All input details are printed before execute. If execute throws, the recipe, parameters
        // and inputs are already logged and no output section appears.
        out_.println();
        out_.println( "RECIPE:" );
        logRecipe( recipe );
        out_.println( "PARAMETERS:" );
        logParameters( params );
        out_.println( "INPUT FRAMES:" );
        logFrames( inFrames );
        FrameList outFrames 
            = recipe.execute( params, inFrames, null );
        out_.println( "OUTPUT FRAMES:" );
        logFrames( outFrames );
        return outFrames;
    }


    /**
     * Prints a recipe to the logger.
     *
     * @param   recipe  recipe to display
     */
    public void logRecipe( Recipe recipe ) {
        out_.println( recipe );
    }


    /**
     * Prints a parameter to the logger.
     *
     * @param    param  parameter to display
     */
    public void logParameter( Parameter param ) {
        out_.println( param );
    }


    /**
     * Prints one frame to the logger.
     *
     * @param   frame   frame to display
     */
    public void logFrame( Frame frame ) {
        out_.println( frame );
    }


    /**
     * Prints an array of parameters to the logger.
     *
     * @param    params  parameters to display
     */
    public void logParameters( Parameter[] params ) {
        // params must not be null. An empty array prints nothing.
        for ( int i = 0; i < params.length; i++ ) {
            logParameter( params[ i ] );
        }
    }

    /**
     * Prints a FrameList to the logger.
     *
     * @param   frames  frames to display
     */
    public void logFrames( FrameList frames ) {
        // The list may hold only Frame objects; any other element causes a ClassCastException.
        Iterator it = frames.iterator();
        while ( it.hasNext() ) {
            logFrame( (Frame) it.next() );
        }
    }


    /**
     * Prints an array of Frames to the logger.
     *
     * @param   frames  array of frames
     */
    public void logFrames( Frame[] frames ) {
        // The array is wrapped in a FrameList so that it is printed by the same iteration as a
        // list.
        logFrames( new FrameList( frames ) );
    }

}
