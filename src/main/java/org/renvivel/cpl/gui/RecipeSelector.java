/*
 * Builds a Swing panel that lets the user pick one recipe from a tree with a node for each library
 * and, below it, one node for each of that library's recipes. Whenever the tree selection changes,
 * a read-only text area shows that recipe's synopsis, author and version. A double click on a
 * recipe, or the OK button, calls approveSelection, and Cancel calls cancelSelection; subclasses
 * supply both. The tree's single selection is the state shared by the listeners and
 * getSelectedRecipe, which callers use from those hooks to read the choice.
 */
package org.renvivel.cpl.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.renvivel.cpl.Recipe;
import org.renvivel.cpl.RecipeLibrary;

/**
 * Panel for choosing a recipe from some libraries.  It shows the
 * libraries with their recipes and the chosen recipe's details.
 * Subclasses say what OK and Cancel do.
 */
public abstract class RecipeSelector extends JPanel {

    /**
     * The tree of libraries and recipes.
     */
    private final JTree tree_;

    /**
     * Details of the chosen recipe.
     */
    private final JTextArea info_ = new JTextArea( 4, 40 );

    /**
     * Constructor.
     *
     * @param  libs  libraries to choose from
     */
    public RecipeSelector( RecipeLibrary[] libs ) {
        // The tree fills the centre, and the details and buttons are stacked in the south.
        super( new BorderLayout() );
        // The root is only a container; each library node holds the library name as a String, and
        // each child holds the Recipe itself.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        for ( int i = 0; i < libs.length; i++ ) {
            DefaultMutableTreeNode node =
                new DefaultMutableTreeNode( libs[ i ].getName() );
            Recipe[] recipes = libs[ i ].getRecipes();
            for ( int j = 0; j < recipes.length; j++ ) {
                node.add( new DefaultMutableTreeNode( recipes[ j ] ) );
            }
            root.add( node );
        }
        // Library nodes hold Strings and recipe nodes hold Recipe objects, so the label is taken
        // from the user object rather than from a plain toString.
        tree_ = new JTree( root ) {
            public String convertValueToText( Object value, boolean sel,
                                              boolean expanded, boolean leaf,
                                              int row, boolean focus ) {
                Object obj = ((DefaultMutableTreeNode) value).getUserObject();
                return obj instanceof Recipe ? ((Recipe) obj).getName()
                                             : String.valueOf( obj );
            }
        };
        // With the root hidden, the libraries appear as the top-level rows.
        tree_.setRootVisible( false );
        // Single selection lets getSelectedRecipe read one path as the whole choice.
        tree_.getSelectionModel()
             .setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
        // getRowCount is read again on each pass and grows as rows expand. For example, two
        // collapsed libraries give 2 rows; expanding row 0, which has 3 recipes, raises the count
        // to 5, and row 4 is then the second library, which also gets expanded.
        for ( int i = 0; i < tree_.getRowCount(); i++ ) {
            tree_.expandRow( i );
        }
        tree_.addTreeSelectionListener( new TreeSelectionListener() {
            public void valueChanged( TreeSelectionEvent evt ) {
                // Selecting a library node, or clearing the selection, gives null and empties the
                // details.
                Recipe recipe = getSelectedRecipe();
                info_.setText( recipe == null ? "" : recipe.getSynopsis()
                             + "\nAuthor: " + recipe.getAuthor()
                             + "\nVersion: " + recipe.getVersion() );
            }
        } );
        tree_.addMouseListener( new MouseAdapter() {
            public void mouseClicked( MouseEvent evt ) {
                // A double click only approves when a recipe, not a library, is selected.
                if ( evt.getClickCount() == 2 && getSelectedRecipe() != null ) {
                    approveSelection();
                }
            }
        } );
        info_.setEditable( false );
        info_.setLineWrap( true );

        JButton okButton = new JButton( "OK" );
        okButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt ) {
                // OK calls approveSelection even when nothing or a library is selected, so
                // implementations must handle a null getSelectedRecipe.
                approveSelection();
            }
        } );
        JButton cancelButton = new JButton( "Cancel" );
        cancelButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt ) {
                cancelSelection();
            }
        } );
        JPanel buttons = new JPanel();
        buttons.add( okButton );
        buttons.add( cancelButton );
        JPanel south = new JPanel( new BorderLayout() );
        south.add( new JScrollPane( info_ ), BorderLayout.CENTER );
        south.add( buttons, BorderLayout.SOUTH );
        add( new JScrollPane( tree_ ), BorderLayout.CENTER );
        add( south, BorderLayout.SOUTH );
    }

    /**
     * Returns the chosen recipe.
     *
     * @return  recipe, or null if none is chosen
     */
    public Recipe getSelectedRecipe() {
        // The path is null when nothing is selected, and a library node's user object is a String,
        // so both cases return null.
        TreePath path = tree_.getSelectionPath();
        Object obj = path == null ? null
                   : ((DefaultMutableTreeNode) path.getLastPathComponent())
                     .getUserObject();
        return obj instanceof Recipe ? (Recipe) obj : null;
    }

    /**
     * Called when the user confirms the choice, with OK or a double click
     * on a recipe.
     */
    protected abstract void approveSelection();

    /**
     * Called when the user cancels the choice.
     */
    protected abstract void cancelSelection();
}
