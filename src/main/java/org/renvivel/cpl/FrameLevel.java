package org.renvivel.cpl;

/**
 * Enumeration class describing the processing level of a frame.
 */
public class FrameLevel {

    /** Final frame. */
    public static final FrameLevel FINAL = new FrameLevel( "FINAL" );

    /** Intermediate frame. */
    public static final FrameLevel INTERMEDIATE = new FrameLevel( "INTERMEDIATE" );

    /** Temporary frame. */
    public static final FrameLevel TEMPORARY = new FrameLevel( "TEMPORARY" );

    /**
     * The name of this constant.
     */
    private final String name_;

    /**
     * Private constructor.
     *
     * @param  name  constant name
     */
    private FrameLevel( String name ) {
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
