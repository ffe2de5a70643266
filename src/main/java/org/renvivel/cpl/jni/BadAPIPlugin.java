package org.renvivel.cpl.jni;

/**
 * A plugin of another CPL plugin API version than the current one.
 */
public class BadAPIPlugin extends OtherPlugin {

    /**
     * Constructor, called from the native layer.
     *
     * @param  name  plugin name
     * @param  api  CPL plugin API version
     */
    BadAPIPlugin( String name, long api ) {
        super( name, "plugin of API version " + api );
    }
}
