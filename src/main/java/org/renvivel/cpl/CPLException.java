package org.renvivel.cpl;

/**
 * Exception thrown when CPL cannot do what it is asked, such as running a recipe.
 */
public class CPLException extends Exception {

    /**
     * Constructor.
     *
     * @param  message  message
     */
    public CPLException( String message ) {
        super( message );
    }
}
