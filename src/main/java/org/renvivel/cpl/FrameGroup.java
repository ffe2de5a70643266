package org.renvivel.cpl;

/**
 * Enumeration class describing the group of a frame in a recipe's frame set.
 */
public class FrameGroup {

    /** Calibration frame. */
    public static final FrameGroup CALIB = new FrameGroup( "CALIB" );

    /** Frame produced by a recipe. */
    public static final FrameGroup PRODUCT = new FrameGroup( "PRODUCT" );

    /** Raw frame. */
    public static final FrameGroup RAW = new FrameGroup( "RAW" );

    /**
     * The name of this constant.
     */
    private final String name_;

    /**
     * Private constructor.
     *
     * @param  name  constant name
     */
    private FrameGroup( String name ) {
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
