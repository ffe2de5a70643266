package org.renvivel.cpl.jni;

/**
 * A plugin of the current API which is not a recipe.
 */
public class NonRecipePlugin extends OtherPlugin {

    /**
     * Constructor, called from the native layer.
     *
     * @param  name  plugin name
     * @param  type  CPL plugin type
     */
    NonRecipePlugin( String name, long type ) {
        super( name, "plugin of type " + type );
    }
}
