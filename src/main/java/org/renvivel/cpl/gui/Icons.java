package org.renvivel.cpl.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * Small icons drawn in code as a line through given points, which for the
 * arrows ends in an arrow head.
 */
public class Icons implements Icon {

    /** Arrow going east, further east, then south. */
    public static final Icon ARROW_EES =
        new Icons( new int[] { 2, 26, 26 }, new int[] { 4, 4, 18 },
                   Color.BLACK, true );

    /** Arrow going east, then south. */
    public static final Icon ARROW_ES =
        new Icons( new int[] { 2, 14, 14 }, new int[] { 4, 4, 18 },
                   Color.BLACK, true );

    /** Arrow going south, then east. */
    public static final Icon ARROW_SE =
        new Icons( new int[] { 4, 4, 18 }, new int[] { 2, 14, 14 },
                   Color.BLACK, true );

    /** Arrow going south. */
    public static final Icon ARROW_S =
        new Icons( new int[] { 6, 6 }, new int[] { 2, 18 },
                   Color.BLACK, true );

    /** Arrow going west, then south. */
    public static final Icon ARROW_WS =
        new Icons( new int[] { 14, 2, 2 }, new int[] { 4, 4, 18 },
                   Color.BLACK, true );

    /** Successful execution: a green tick. */
    public static final Icon EXECOK =
        new Icons( new int[] { 2, 6, 14 }, new int[] { 9, 14, 3 },
                   new Color( 0, 150, 0 ), false );

    /** Failed execution: a red cross. */
    public static final Icon EXECERR =
        new Icons( new int[] { 3, 13, 8, 13, 3 }, new int[] { 3, 13, 8, 3, 13 },
                   Color.RED, false );

    /**
     * X coordinates of the points.
     */
    private final int[] xs_;

    /**
     * Y coordinates of the points.
     */
    private final int[] ys_;

    /**
     * The colour of the line.
     */
    private final Color color_;

    /**
     * Whether this is an arrow.
     */
    private final boolean arrow_;

    /**
     * Constructor.
     *
     * @param  xs  x coordinates of the points
     * @param  ys  y coordinates of the points
     * @param  color  colour of the line
     * @param  arrow  true to end the line in an arrow head
     */
    private Icons( int[] xs, int[] ys, Color color, boolean arrow ) {
        xs_ = xs;
        ys_ = ys;
        color_ = color;
        arrow_ = arrow;
    }

    public int getIconWidth() {
        return max( xs_ ) + 6;
    }

    public int getIconHeight() {
        return max( ys_ ) + 6;
    }

    public void paintIcon( Component c, Graphics g, int x, int y ) {
        Graphics2D g2 = (Graphics2D) g.create();
        int n = xs_.length - 1;
        g2.translate( x, y );
        g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON );
        g2.setStroke( new BasicStroke( 2 ) );
        g2.setColor( color_ );
        g2.drawPolyline( xs_, ys_, n + 1 );
        if ( arrow_ ) {
            int dx = Integer.signum( xs_[ n ] - xs_[ n - 1 ] );
            int dy = Integer.signum( ys_[ n ] - ys_[ n - 1 ] );
            g2.drawPolyline( new int[] { xs_[ n ] - 4 * dx - 4 * dy, xs_[ n ],
                                         xs_[ n ] - 4 * dx + 4 * dy },
                             new int[] { ys_[ n ] - 4 * dy + 4 * dx, ys_[ n ],
                                         ys_[ n ] - 4 * dy - 4 * dx }, 3 );
        }
        g2.dispose();
    }

    /**
     * Returns the largest of some numbers.
     *
     * @param   values  numbers
     * @return  maximum
     */
    private static int max( int[] values ) {
        int max = values[ 0 ];
        for ( int i = 1; i < values.length; i++ ) {
            max = Math.max( max, values[ i ] );
        }
        return max;
    }
}
