/*
 * Provides a recipe library in plain Java with a single recipe. That recipe writes the string form
 * of each input frame, one per line, to a file named by its only parameter. It then returns that
 * file as one PRODUCT frame tagged FRAME_LIST.
 */
package org.renvivel.cpl.test;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.renvivel.cpl.CPLException;
import org.renvivel.cpl.Frame;
import org.renvivel.cpl.FrameGroup;
import org.renvivel.cpl.FrameList;
import org.renvivel.cpl.Parameter;
import org.renvivel.cpl.ParameterType;
import org.renvivel.cpl.Recipe;
import org.renvivel.cpl.RecipeLibrary;

/**
 * A recipe library written in Java, which needs no native code.
 * Its one recipe lists its input frames in a text file.
 */
public class TestLibrary implements RecipeLibrary {

    /**
     * The recipes.
     */
    private final Recipe[] recipes_ = { new FrameListRecipe() };

    public String getName() {
        return "TestLibrary";
    }

    public Recipe[] getRecipes() {
        // The same array is returned on every call, so callers share the recipe instances.
        return recipes_;
    }

    /**
     * Recipe which writes the input frames, one a line, to a text file.
     */
    private static class FrameListRecipe implements Recipe {

        public String getName() {
            return "framelist";
        }

        public String getSynopsis() {
            return "Lists the input frames in a text file";
        }

        public String getDescription() {
            return "Writes each input frame's file and tag on a line";
        }

        public String getAuthor() {
            return "Alex Example";
        }

        public String getEmail() {
            return "alex@pipeline.example";
        }

        public String getCopyright() {
            return "(C) 2026 Alex Example";
        }

        public long getVersion() {
            return 1;
        }

        public Parameter[] getDefaultParameters() {
            // A new array is built on each call, so callers can change values without changing the
            // defaults.
            return new Parameter[] {
                new Parameter( "test.framelist.file", "test.framelist",
                               "Name of the list file", "file",
                               ParameterType.STRING, "frames.txt", null ),
            };
        }

        public FrameList execute( Parameter[] params, FrameList inFrames,
                                  File outDir ) throws CPLException {
            // With a null outDir, the File constructor resolves the name against the working
            // directory.
            File file = new File( outDir, (String) params[ 0 ].getValue() );
            try {
                // Each frame is written with println, so the line is the frame's toString.
                PrintWriter out = new PrintWriter( new FileWriter( file ) );
                for ( int i = 0; i < inFrames.size(); i++ ) {
                    out.println( inFrames.get( i ) );
                }
                out.close();
            }
            catch ( IOException e ) {
                // Only the I/O error message is kept; the exception type and stack trace are
                // dropped.
                throw new CPLException( e.getMessage() );
            }
            // The product points at the file just written, whether it is relative or absolute.
            Frame product = new Frame( file );
            product.setTag( "FRAME_LIST" );
            product.setGroup( FrameGroup.PRODUCT );
            return new FrameList( new Frame[] { product } );
        }
    }
}
