package org.renvivel.cpl;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of {@link Frame}s, with selections by frame property.
 * Lists are equal when they hold equal frames in the same order.
 */
public class FrameList extends AbstractList {

    /**
     * The frames.
     */
    private final List frames_ = new ArrayList();

    /**
     * Constructs an empty list.
     */
    public FrameList() {
    }

    /**
     * Constructs a list holding the given frames.
     *
     * @param  frames  frames
     */
    public FrameList( Frame[] frames ) {
        addAll( Arrays.asList( frames ) );
    }

    public Object get( int index ) {
        return frames_.get( index );
    }

    public int size() {
        return frames_.size();
    }

    public Object set( int index, Object frame ) {
        return frames_.set( index, frame );
    }

    public void add( int index, Object frame ) {
        frames_.add( index, frame );
    }

    public Object remove( int index ) {
        return frames_.remove( index );
    }

    /**
     * Returns the frames of a given group.
     *
     * @param   group  group, or null for every frame
     * @return  new list of the matching frames, in order
     */
    public FrameList selectByGroup( FrameGroup group ) {
        return select( 0, group );
    }

    /**
     * Returns the frames of a given level.
     *
     * @param   level  level, or null for every frame
     * @return  new list of the matching frames, in order
     */
    public FrameList selectByLevel( FrameLevel level ) {
        return select( 1, level );
    }

    /**
     * Returns the frames of a given type.
     *
     * @param   type  type, or null for every frame
     * @return  new list of the matching frames, in order
     */
    public FrameList selectByType( FrameType type ) {
        return select( 2, type );
    }

    /**
     * Returns the frames with a given tag.
     *
     * @param   tag  tag, or null for every frame
     * @return  new list of the matching frames, in order
     */
    public FrameList selectByTag( String tag ) {
        return select( 3, tag );
    }

    /**
     * Returns the frames whose property at a given index of
     * (group, level, type, tag) equals a value.
     *
     * @param   index  property index
     * @param   value  property value, or null for every frame
     * @return  new list of the matching frames, in order
     */
    private FrameList select( int index, Object value ) {
        FrameList selection = new FrameList();
        for ( int i = 0; i < size(); i++ ) {
            Frame frame = (Frame) get( i );
            Object[] props = { frame.getGroup(), frame.getLevel(),
                               frame.getType(), frame.getTag(), };
            if ( value == null || value.equals( props[ index ] ) ) {
                selection.add( frame );
            }
        }
        return selection;
    }
}
