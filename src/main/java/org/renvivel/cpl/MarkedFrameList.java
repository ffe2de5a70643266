package org.renvivel.cpl;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link FrameList} whose frames each carry a mark, which is on when
 * a frame is added.
 */
public class MarkedFrameList extends FrameList {

    /**
     * The marks, as Booleans, in the order of the frames.
     */
    private final List marks_ = new ArrayList();

    public void add( int index, Object frame ) {
        super.add( index, frame );
        marks_.add( index, Boolean.TRUE );
    }

    public Object remove( int index ) {
        marks_.remove( index );
        return super.remove( index );
    }

    /**
     * Returns the mark of a frame.
     *
     * @param   index  index of the frame
     * @return  true if the frame is marked
     */
    public boolean isMarked( int index ) {
        return ((Boolean) marks_.get( index )).booleanValue();
    }

    /**
     * Sets the mark of a frame.
     *
     * @param  index  index of the frame
     * @param  marked  true to mark the frame
     */
    public void setMarked( int index, boolean marked ) {
        marks_.set( index, Boolean.valueOf( marked ) );
    }

    /**
     * Returns the marked frames.
     *
     * @return  new list of the marked frames, in order
     */
    public FrameList getMarkedFrames() {
        FrameList marked = new FrameList();
        for ( int i = 0; i < size(); i++ ) {
            if ( isMarked( i ) ) {
                marked.add( get( i ) );
            }
        }
        return marked;
    }
}
