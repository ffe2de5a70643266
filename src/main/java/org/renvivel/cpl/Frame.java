package org.renvivel.cpl;

import java.io.File;
import java.util.Arrays;

/**
 * A data file with the properties which a recipe reads.
 * A property which is not set is null.
 */
public class Frame {

    /**
     * The file.
     */
    private File file_;

    /**
     * The tag.
     */
    private String tag_;

    /**
     * The group.
     */
    private FrameGroup group_;

    /**
     * The processing level.
     */
    private FrameLevel level_;

    /**
     * The data type.
     */
    private FrameType type_;

    /**
     * Constructs a frame with no properties set.
     *
     * @param  file  file
     */
    public Frame( File file ) {
        file_ = file;
    }

    /**
     * Copy constructor.
     *
     * @param  frame  frame to copy
     */
    public Frame( Frame frame ) {
        this( frame.file_ );
        tag_ = frame.tag_;
        group_ = frame.group_;
        level_ = frame.level_;
        type_ = frame.type_;
    }

    /**
     * Returns the file.
     *
     * @return  file
     */
    public File getFile() {
        return file_;
    }

    /**
     * Sets the file.
     *
     * @param  file  file
     */
    public void setFile( File file ) {
        file_ = file;
    }

    /**
     * Returns the tag.
     *
     * @return  tag
     */
    public String getTag() {
        return tag_;
    }

    /**
     * Sets the tag.
     *
     * @param  tag  tag
     */
    public void setTag( String tag ) {
        tag_ = tag;
    }

    /**
     * Returns the group.
     *
     * @return  group
     */
    public FrameGroup getGroup() {
        return group_;
    }

    /**
     * Sets the group.
     *
     * @param  group  group
     */
    public void setGroup( FrameGroup group ) {
        group_ = group;
    }

    /**
     * Returns the processing level.
     *
     * @return  level
     */
    public FrameLevel getLevel() {
        return level_;
    }

    /**
     * Sets the processing level.
     *
     * @param  level  level
     */
    public void setLevel( FrameLevel level ) {
        level_ = level;
    }

    /**
     * Returns the data type.
     *
     * @return  type
     */
    public FrameType getType() {
        return type_;
    }

    /**
     * Sets the data type.
     *
     * @param  type  type
     */
    public void setType( FrameType type ) {
        type_ = type;
    }

    /**
     * Returns the properties which decide equality, with the file as a
     * normalised absolute path.
     *
     * @return  file path, tag, group, level and type
     */
    private Object[] getProperties() {
        return new Object[] {
            file_.getAbsoluteFile().toPath().normalize(),
            tag_, group_, level_, type_,
        };
    }

    public boolean equals( Object o ) {
        return o instanceof Frame
            && Arrays.equals( getProperties(), ((Frame) o).getProperties() );
    }

    public int hashCode() {
        return Arrays.hashCode( getProperties() );
    }

    /**
     * Returns the file and the tag.
     *
     * @return  string representation
     */
    public String toString() {
        return file_ + " [" + tag_ + "]";
    }
}
