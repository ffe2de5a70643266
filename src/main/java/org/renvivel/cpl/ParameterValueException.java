package org.renvivel.cpl;

/**
 * Exception thrown when a value is not acceptable for a parameter.
 */
public class ParameterValueException extends Exception {

    /**
     * Constructor.
     *
     * @param  message  message
     */
    public ParameterValueException( String message ) {
        super( message );
    }
}
