package org.renvivel.cpl.jni;

/**
 * Exception thrown when libltdl reports an error.
 */
public class LTDLException extends Exception {

    /**
     * Constructor.
     *
     * @param  message  libltdl's error text
     */
    public LTDLException( String message ) {
        super( message );
    }
}
