package org.renvivel.cpl.jni;

import java.io.File;
import java.util.Arrays;

import org.renvivel.cpl.CPLException;
import org.renvivel.cpl.EnumConstraint;
import org.renvivel.cpl.Frame;
import org.renvivel.cpl.FrameGroup;
import org.renvivel.cpl.FrameLevel;
import org.renvivel.cpl.FrameList;
import org.renvivel.cpl.FrameType;
import org.renvivel.cpl.Parameter;
import org.renvivel.cpl.ParameterConstraint;
import org.renvivel.cpl.ParameterType;
import org.renvivel.cpl.ParameterValueException;
import org.renvivel.cpl.RangeConstraint;
import org.renvivel.cpl.Recipe;

/**
 * A recipe plugin of a {@link PluginLibrary}, run through CPL.
 */
public class JNIRecipe implements Recipe {

    /**
     * Parameter types, by the names which the native layer gives.
     */
    private static final ParameterType[] TYPES = {
        ParameterType.BOOL, ParameterType.INT,
        ParameterType.DOUBLE, ParameterType.STRING,
    };

    /**
     * Frame groups, levels and types; CPL's code for each is its
     * position plus one, and 0 stands for none.
     */
    private static final Object[][] CODES = {
        { FrameGroup.RAW, FrameGroup.CALIB, FrameGroup.PRODUCT, },
        { FrameLevel.TEMPORARY, FrameLevel.INTERMEDIATE, FrameLevel.FINAL, },
        { FrameType.IMAGE, FrameType.MATRIX, FrameType.TABLE, },
    };

    /**
     * The address of the plugin in its library's plugin list.
     */
    private final long plugin_;

    /**
     * The name.
     */
    private final String name_;

    /**
     * The synopsis.
     */
    private final String synopsis_;

    /**
     * The description.
     */
    private final String description_;

    /**
     * The author.
     */
    private final String author_;

    /**
     * The author's e-mail address.
     */
    private final String email_;

    /**
     * The copyright notice.
     */
    private final String copyright_;

    /**
     * The version.
     */
    private final long version_;

    /**
     * The parameters at their defaults.
     */
    private final Parameter[] params_;

    /**
     * Constructor, called from the native layer.
     * Each parameter is described by the strings name, context, help, tag,
     * type name, class ("value", "range" or "enum"), default value and then
     * the enum options or the range minimum and maximum.
     *
     * @param  plugin  address of the plugin
     * @param  info  name, synopsis, description, author, e-mail and copyright
     * @param  version  version
     * @param  params  parameter descriptions
     * @throws  ParameterValueException  if a value does not parse
     */
    private JNIRecipe( long plugin, String[] info, long version,
                       String[][] params ) throws ParameterValueException {
        plugin_ = plugin;
        name_ = info[ 0 ];
        synopsis_ = info[ 1 ];
        description_ = info[ 2 ];
        author_ = info[ 3 ];
        email_ = info[ 4 ];
        copyright_ = info[ 5 ];
        version_ = version;
        params_ = new Parameter[ params.length ];
        for ( int i = 0; i < params.length; i++ ) {
            String[] p = params[ i ];
            ParameterType type = null;
            for ( int j = 0; j < TYPES.length; j++ ) {
                if ( TYPES[ j ].getName().equals( p[ 4 ] ) ) {
                    type = TYPES[ j ];
                }
            }
            Object[] values = new Object[ p.length - 6 ];
            for ( int j = 0; j < values.length; j++ ) {
                values[ j ] = type.parse( p[ 6 + j ] );
            }
            ParameterConstraint constraint = null;
            if ( "enum".equals( p[ 5 ] ) ) {
                constraint = new EnumConstraint(
                    Arrays.asList( values ).subList( 1, values.length ) );
            }
            else if ( "range".equals( p[ 5 ] ) ) {
                constraint = new RangeConstraint( type, values[ 1 ],
                                                  values[ 2 ] );
            }
            params_[ i ] = new Parameter( p[ 0 ], p[ 1 ], p[ 2 ], p[ 3 ],
                                          type, values[ 0 ], constraint );
        }
    }

    public String getName() {
        return name_;
    }

    public String getSynopsis() {
        return synopsis_;
    }

    public String getDescription() {
        return description_;
    }

    public String getAuthor() {
        return author_;
    }

    public String getEmail() {
        return email_;
    }

    public String getCopyright() {
        return copyright_;
    }

    public long getVersion() {
        return version_;
    }

    public Parameter[] getDefaultParameters() {
        Parameter[] params = new Parameter[ params_.length ];
        for ( int i = 0; i < params.length; i++ ) {
            params[ i ] = new Parameter( params_[ i ] );
        }
        return params;
    }

    public FrameList execute( Parameter[] params, FrameList inFrames,
                              File outDir ) throws CPLException {
        File dir = outDir == null ? new File( "." ) : outDir;
        if ( ! dir.isDirectory() || ! dir.canWrite() ) {
            throw new CPLException( "Cannot write to directory " + dir );
        }
        String[] values = new String[ 2 * params.length ];
        for ( int i = 0; i < params.length; i++ ) {
            values[ 2 * i ] = params[ i ].getName();
            values[ 2 * i + 1 ] = params[ i ].getValue().toString();
        }
        String[] frames = new String[ 5 * inFrames.size() ];
        for ( int i = 0; i < inFrames.size(); i++ ) {
            Frame frame = (Frame) inFrames.get( i );
            Object[] props = { frame.getGroup(), frame.getLevel(),
                               frame.getType(), };
            frames[ 5 * i ] = frame.getFile().getAbsolutePath();
            frames[ 5 * i + 1 ] = frame.getTag();
            for ( int j = 0; j < 3; j++ ) {
                frames[ 5 * i + 2 + j ] = String.valueOf(
                    Arrays.asList( CODES[ j ] ).indexOf( props[ j ] ) + 1 );
            }
        }
        String[] products;
        synchronized ( CPLControl.LOCK ) {
            products = nativeExecute( plugin_, values, frames, outDir == null
                                    ? null : dir.getAbsolutePath() );
        }
        FrameList result = new FrameList();
        for ( int i = 0; i < products.length; i += 5 ) {
            File file = new File( products[ i ] );
            Frame frame = new Frame( file.isAbsolute()
                                   ? file : new File( outDir, file.getPath() ) );
            frame.setTag( products[ i + 1 ] );
            frame.setGroup( (FrameGroup) decode( products[ i + 2 ], 0 ) );
            frame.setLevel( (FrameLevel) decode( products[ i + 3 ], 1 ) );
            frame.setType( (FrameType) decode( products[ i + 4 ], 2 ) );
            result.add( frame );
        }
        return result;
    }

    /**
     * Turns a CPL code into a frame group, level or type.
     *
     * @param   code  code as a string
     * @param   kind  0 for group, 1 for level, 2 for type
     * @return  constant, or null for none or one without a counterpart
     */
    private static Object decode( String code, int kind ) {
        int c = Integer.parseInt( code );
        return c > 0 && c <= CODES[ kind ].length ? CODES[ kind ][ c - 1 ]
                                                  : null;
    }

    /**
     * Returns the name.
     *
     * @return  name
     */
    public String toString() {
        return name_;
    }

    /**
     * Runs the plugin as a new recipe.  Frames are given and returned as
     * five strings each: file, tag, and the group, level and type codes.
     *
     * @param   plugin  address of the plugin
     * @param   values  parameter names and values, alternately
     * @param   frames  input frames
     * @param   dir  absolute path of the directory to run in, or null
     * @return  the frames which the recipe added
     * @throws  CPLException  if the recipe fails
     */
    private static native String[] nativeExecute( long plugin, String[] values,
                                                  String[] frames, String dir )
            throws CPLException;
}
