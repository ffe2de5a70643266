package org.renvivel.cpl.jni;

import java.io.File;

import org.renvivel.cpl.Recipe;
import org.renvivel.cpl.RecipeLibrary;

/**
 * A class which represents a dynamic library containing CPL recipes
 * or other objects.
 * This contains methods for accessing the various classes of objects
 * which it represents and a <tt>toString</tt> method and other methods
 * which allow it to be used in GUI components such as JListboxes or 
 * TreeViews.
 */
public class PluginLibrary implements RecipeLibrary {

    /**
     * The opaque native state.
     */
    private final byte[] nativeState_;

    /**
     * The location of the library file.
     */
    private final String location_;

    /**
     * The file name of the library,
     * taken from the file at the location given by <tt>location_</tt>.
     */
    private final String name_;

    /**
     * The array of recipes which this object represents.
     * Set at construction time.
     */
    private final JNIRecipe[] recipes_;

    /**
     * The array of other items which this object represents.
     * Set at construction time.
     */
    private final OtherPlugin[] otherPlugins_ ;

    /**
     * The number of times this library is registered.
     */
    private int nReg_ = 0;

    /**
     * Constructor.
     */
    private PluginLibrary( byte[] nativeState, String location,
                           JNIRecipe[] recipes, OtherPlugin[] others ) {
        nativeState_ = nativeState;
        location_ = location;
        recipes_ = recipes;
        otherPlugins_ = others;
        // The display name is the last path element of the location, so "/lib/plugins/foo.so"
        // gives "foo.so". The location must not be null, since new File(null) throws
        // NullPointerException.
        name_ = new File( location ).getName();
    }

    /**
     * Returns the recipes contained in the library.
     *
     * @return   array of {@link JNIRecipe} instances
     */
    public Recipe[] getRecipes() {
        // This returns the field array itself, not a copy, so a caller that changes an element
        // changes what this library reports.
        return recipes_;
    }

    /**
     * Returns other objects contained in the library.
     *
     * @return   array of {@link OtherPlugin} instances
     */
    public Object[] getOtherItems() {
        return otherPlugins_;
    }

    /**
     * Returns the name of this library.
     * This is the file name.
     *
     * @return  library name
     */
    public String getName() {
        return name_;
    }

    /**
     * Returns the name of the file containing this library.
     *
     * @return  library location
     */
    public String getLocation() {
        return location_;
    }

    /**
     * Returns the name of this library.
     *
     * @return  library name
     */
    public String toString() {
        // The bare file name is returned so that list and tree GUI components show a short label.
        return name_;
    }

    /**
     * Associates a reference with this object which prevents its internal
     * data from being unloaded.
     */
    void register() {
        // Each call must be balanced by one deregister call, or the native data is unloaded too
        // early or never.
        nReg_++;
    }

    /**
     * Removes a registration from this object, unloading its native
     * data once no registrations remain.
     *
     * @throws LTDLException  in case of error in the native library
     */
    void deregister() throws LTDLException {
        // The count is lowered before the check, so it stays lowered even if the unload throws. A
        // deregister with no earlier register also unloads, because the check is "<= 0".
        nReg_--;
        if ( nReg_ <= 0 ) {
            // The native unload runs while holding CPLControl.LOCK, so it cannot overlap other
            // native work that takes the same lock.
            synchronized ( CPLControl.LOCK ) {
                nativeUnload();
            }
        }
    }

    /**
     * Unloads the native library referenced by <tt>nativeState_</tt>.
     *
     * @throws LTDLException   in case of error
     */
    private native void nativeUnload() throws LTDLException;
}
