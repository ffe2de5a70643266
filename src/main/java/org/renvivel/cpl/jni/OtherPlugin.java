package org.renvivel.cpl.jni;

/**
 * A plugin of a {@link PluginLibrary} which is not a usable recipe.
 */
public abstract class OtherPlugin {

    /**
     * The plugin name.
     */
    private final String name_;

    /**
     * What the plugin is.
     */
    private final String kind_;

    /**
     * Constructor.
     *
     * @param  name  plugin name
     * @param  kind  what the plugin is
     */
    protected OtherPlugin( String name, String kind ) {
        name_ = name;
        kind_ = kind;
    }

    /**
     * Returns the plugin name.
     *
     * @return  name
     */
    public String getName() {
        return name_;
    }

    /**
     * Returns the name and what the plugin is.
     *
     * @return  string representation
     */
    public String toString() {
        return name_ + " (" + kind_ + ")";
    }
}
