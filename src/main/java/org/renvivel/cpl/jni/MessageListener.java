package org.renvivel.cpl.jni;

/**
 * Receives the messages which CPL emits.
 *
 * @see  CPLControl#addMessageListener
 */
public interface MessageListener {

    /**
     * Receives an output message, such as an information or a warning.
     *
     * @param  msg  message text
     */
    void outMessage( String msg );

    /**
     * Receives an error message.
     *
     * @param  msg  message text
     */
    void errMessage( String msg );

    /**
     * Receives a log message.
     *
     * @param  domain  message domain
     * @param  message  message text
     * @param  level  log level flags
     */
    void logMessage( String domain, String message, int level );
}
