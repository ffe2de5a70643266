/*
 * Swing window in which the user picks a recipe from a list of libraries, edits its parameters and
 * input frames, and runs it. The toolbar has two actions. One adds libraries through an optional
 * loader. The other opens a modal recipe chooser, and the chosen recipe becomes a new Request that
 * setSingleRequest builds the central panel around. The panel's tables write straight into the
 * request's parameter array and marked frame list, so Execute runs whatever the tables last
 * stored. The recipe runs on its own thread, and its outcome is posted back to the event thread to
 * update the status label and the product list.
 */
package org.renvivel.cpl.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.renvivel.cpl.CPLException;
import org.renvivel.cpl.Frame;
import org.renvivel.cpl.FrameList;
import org.renvivel.cpl.MarkedFrameList;
import org.renvivel.cpl.Parameter;
import org.renvivel.cpl.ParameterValueException;
import org.renvivel.cpl.Recipe;
import org.renvivel.cpl.RecipeLibrary;
import org.renvivel.cpl.Request;
import org.renvivel.cpl.jni.LTDLException;
import org.renvivel.cpl.jni.LibraryLoader;

/**
 * Window which sets up and runs one {@link Request}.
 */
public class CPLFrame extends JFrame {

    /**
     * The libraries from which a recipe may be chosen.
     */
    private final List libraries_ = new ArrayList();

    /**
     * The loader for libraries which the user picks; null if there is none.
     */
    private LibraryLoader loader_;

    /**
     * Action which loads a library from a file.
     */
    private final Action loadAction_ = new AbstractAction( "Load library" ) {
        // This action is disabled until setLibraryLoader gives a non-null loader, so loader_ is
        // expected to be set whenever it fires.
        public void actionPerformed( ActionEvent evt ) {
            JFileChooser chooser = new JFileChooser( "." );
            if ( chooser.showOpenDialog( CPLFrame.this )
                 == JFileChooser.APPROVE_OPTION ) {
                try {
                    // A library added here shows up only in New request dialogs opened afterwards,
                    // because each dialog copies libraries_ into an array when it opens.
                    libraries_.add( loader_.getLibrary(
                        chooser.getSelectedFile().getAbsolutePath() ) );
                }
                catch ( LTDLException e ) {
                    showError( "Cannot load library", e.getMessage() );
                }
            }
        }
    };

    /**
     * Action which starts a new request for a recipe that the user picks.
     */
    private final Action newAction_ = new AbstractAction( "New request" ) {
        public void actionPerformed( ActionEvent evt ) {
            // The dialog is modal, so setVisible below blocks until approveSelection or
            // cancelSelection disposes it.
            final JDialog dialog =
                new JDialog( CPLFrame.this, "Select recipe", true );
            dialog.getContentPane().add( new RecipeSelector(
                    (RecipeLibrary[])
                    libraries_.toArray( new RecipeLibrary[ 0 ] ) ) {
                protected void approveSelection() {
                    // The selection is read before dispose. A null selection closes the dialog and
                    // leaves the current request as it was.
                    Recipe recipe = getSelectedRecipe();
                    dialog.dispose();
                    if ( recipe != null ) {
                        // The new Request starts from the recipe's default parameters with no
                        // input frames, and it replaces the panel that was shown.
                        setSingleRequest( new Request( recipe ) );
                    }
                }
                protected void cancelSelection() {
                    dialog.dispose();
                }
            } );
            dialog.pack();
            dialog.setLocationRelativeTo( CPLFrame.this );
            dialog.setVisible( true );
        }
    };

    /**
     * The panel showing the request.
     */
    private final Box requestBox_ = Box.createVerticalBox();

    /**
     * Constructor.
     *
     * @param  libs  libraries from which a recipe may be chosen, or null
     */
    public CPLFrame( RecipeLibrary[] libs ) {
        super( "CPL request" );
        if ( libs != null ) {
            libraries_.addAll( Arrays.asList( libs ) );
        }
        // This stays off until setLibraryLoader supplies a loader, because the action calls
        // loader_ directly.
        loadAction_.setEnabled( false );
        JToolBar toolBar = new JToolBar();
        toolBar.add( loadAction_ );
        toolBar.add( newAction_ );
        getContentPane().add( toolBar, BorderLayout.NORTH );
        getContentPane().add( requestBox_, BorderLayout.CENTER );
        pack();
    }

    /**
     * Sets the loader with which the user may load libraries.
     *
     * @param  loader  library loader, or null for none
     */
    public void setLibraryLoader( LibraryLoader loader ) {
        loader_ = loader;
        loadAction_.setEnabled( loader != null );
    }

    /**
     * Shows a request for the user to set up and run.
     *
     * @param  req  request
     */
    public void setSingleRequest( final Request req ) {
        // These are the request's own array and list, not copies, so every table edit changes the
        // request that Execute will run.
        final Parameter[] params = req.getParameters();
        final MarkedFrameList frames = req.getInputFrames();
        // A single space gives the label a line's height before any status is shown.
        final JLabel status = new JLabel( " " );
        final JList products = new JList();

        JTable paramTable = new JTable( new AbstractTableModel() {
            public int getRowCount() {
                return params.length;
            }
            public int getColumnCount() {
                return 2;
            }
            public String getColumnName( int col ) {
                return col == 0 ? "Parameter" : "Value";
            }
            public Object getValueAt( int row, int col ) {
                return col == 0 ? params[ row ].getName()
                                : params[ row ].getValue();
            }
            public boolean isCellEditable( int row, int col ) {
                return col == 1;
            }
            // Edited text goes through setValueFromString, so it is parsed by the parameter's type
            // and checked against its constraint. For example, "abc" typed for an INT parameter
            // makes Integer.valueOf fail, parse throws, the old value stays and an error dialog
            // appears.
            public void setValueAt( Object value, int row, int col ) {
                try {
                    params[ row ].setValueFromString( value.toString() );
                }
                catch ( ParameterValueException e ) {
                    showError( "Bad value", e.getMessage() );
                }
            }
        } ) {
            public String getToolTipText( MouseEvent evt ) {
                // rowAtPoint gives -1 when the pointer is below the last row, and that case shows
                // no tooltip.
                int row = rowAtPoint( evt.getPoint() );
                return row < 0 ? null : params[ row ].getHelp();
            }
        };

        final AbstractTableModel frameModel = new AbstractTableModel() {
            public int getRowCount() {
                return frames.size();
            }
            public int getColumnCount() {
                return 3;
            }
            public String getColumnName( int col ) {
                // Column 0 is the frame's mark, column 1 its file path and column 2 its tag.
                return new String[] { "Use", "File", "Tag" }[ col ];
            }
            public Class getColumnClass( int col ) {
                // Declaring Boolean for column 0 makes JTable draw and edit that column as a check
                // box.
                return col == 0 ? Boolean.class : String.class;
            }
            public Object getValueAt( int row, int col ) {
                Frame frame = (Frame) frames.get( row );
                return col == 0 ? Boolean.valueOf( frames.isMarked( row ) )
                     : col == 1 ? (Object) frame.getFile().getPath()
                     : frame.getTag();
            }
            public boolean isCellEditable( int row, int col ) {
                // Only the file path is fixed. The mark and the tag can be edited.
                return col != 1;
            }
            public void setValueAt( Object value, int row, int col ) {
                // Clearing a row's box only unmarks the frame. It stays listed but is left out of
                // getMarkedFrames when the request executes.
                if ( col == 0 ) {
                    frames.setMarked( row, ((Boolean) value).booleanValue() );
                }
                else {
                    ((Frame) frames.get( row )).setTag( value.toString() );
                }
            }
        };

        JButton addButton = new JButton( new AbstractAction( "Add frames" ) {
            public void actionPerformed( ActionEvent evt ) {
                JFileChooser chooser = new JFileChooser( "." );
                chooser.setMultiSelectionEnabled( true );
                if ( chooser.showOpenDialog( CPLFrame.this )
                     == JFileChooser.APPROVE_OPTION ) {
                    File[] files = chooser.getSelectedFiles();
                    for ( int i = 0; i < files.length; i++ ) {
                        // Each new frame is marked by MarkedFrameList.add and has no tag, group,
                        // level or type set.
                        frames.add( new Frame( files[ i ] ) );
                    }
                    // The model does not watch the list, so the table only shows the added rows
                    // after this event.
                    frameModel.fireTableDataChanged();
                }
            }
        } );

        final JButton execButton = new JButton();
        execButton.setAction( new AbstractAction( "Execute" ) {
            public void actionPerformed( ActionEvent evt ) {
                // The button stays disabled until the result is posted, so a second run cannot
                // start on the same request meanwhile.
                execButton.setEnabled( false );
                status.setIcon( null );
                status.setText( "Running..." );
                // The recipe runs off the event thread so that the window keeps repainting while
                // it works.
                new Thread() {
                    public void run() {
                        FrameList result = null;
                        String error = null;
                        try {
                            result = req.execute();
                        }
                        catch ( CPLException e ) {
                            error = e.getMessage();
                        }
                        // The anonymous Runnable can capture only final locals, so the outcome is
                        // copied into final variables here.
                        final FrameList prods = result;
                        final String err = error;
                        // Swing components must be changed on the event thread, so the display
                        // update is queued there.
                        SwingUtilities.invokeLater( new Runnable() {
                            public void run() {
                                execButton.setEnabled( true );
                                status.setIcon( err == null ? Icons.EXECOK
                                                            : Icons.EXECERR );
                                // For example, three product frames give "3 products". On failure,
                                // the exception message is shown instead and the product list is
                                // emptied.
                                status.setText( err == null ? prods.size()
                                                + " products" : err );
                                products.setListData( err == null
                                    ? prods.toArray() : new Object[ 0 ] );
                            }
                        } );
                    }
                }.start();
            }
        } );

        // Components from any earlier request are discarded, and the panel is rebuilt around the
        // new one.
        requestBox_.removeAll();
        requestBox_.add( new JLabel( "Recipe: " + req.getRecipe().getName() ) );
        requestBox_.add( scroll( paramTable, 160 ) );
        requestBox_.add( scroll( new JTable( frameModel ), 120 ) );
        requestBox_.add( addButton );
        requestBox_.add( new JLabel( Icons.ARROW_S ) );
        requestBox_.add( execButton );
        requestBox_.add( status );
        requestBox_.add( new JLabel( Icons.ARROW_S ) );
        requestBox_.add( scroll( products, 60 ) );
        // pack resizes the window to the preferred sizes of the new components.
        pack();
        repaint();
    }

    /**
     * Puts a component in a scroll pane of a given height, aligned with
     * the labels and buttons.
     *
     * @param   comp  component
     * @param   height  height of the scroll pane
     * @return  scroll pane
     */
    private static JScrollPane scroll( JComponent comp, int height ) {
        JScrollPane scroller = new JScrollPane( comp );
        // Every scroll pane is 500 wide. The height is chosen per list: 160 for parameters, 120
        // for frames and 60 for products.
        scroller.setPreferredSize( new Dimension( 500, height ) );
        // BoxLayout lines children up by alignmentX, and 0 puts the pane's left edge on the same
        // line as the labels and buttons.
        scroller.setAlignmentX( 0 );
        return scroller;
    }

    /**
     * Reports an error to the user.
     *
     * @param  title  dialog title
     * @param  message  error message
     */
    private void showError( String title, String message ) {
        // The modal dialog is centred on this window and blocks until the user dismisses it.
        JOptionPane.showMessageDialog( this, message, title,
                                       JOptionPane.ERROR_MESSAGE );
    }
}
