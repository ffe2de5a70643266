package org.renvivel.cpl;

/**
 * Enumeration class describing the type of data which a frame holds.
 */
public class FrameType {

    /** Image frame. */
    public static final FrameType IMAGE = new FrameType( "IMAGE" );

    /** Matrix frame. */
    public static final FrameType MATRIX = new FrameType( "MATRIX" );

    /** Table frame. */
    public static final FrameType TABLE = new FrameType( "TABLE" );

    /**
     * The name of this constant.
     */
    private final String name_;

    /**
     * Private constructor.
     *
     * @param  name  constant name
     */
    private FrameType( String name ) {
        name_ = name;
    }

    /**
     * Returns the name of this constant.
     *
     * @return  name
     */
    public String getName() {
        return name_;
    }

    /**
     * Returns the name of this constant.
     *
     * @return  name
     */
    public String toString() {
        return name_;
    }
}
