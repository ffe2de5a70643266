package org.renvivel.cpl.jni;

import java.io.PrintStream;

/**
 * Simple {@link MessageListener} implementation which sends messages
 * to PrintStreams.  There are methods to define where messages are
 * sent to.
 */
public class StreamMessageListener implements MessageListener {

    /**
     * Stream to which messages may be sent; initially System.out.
     */
    private PrintStream out_;

    /**
     * Stream to which error messages may be sent; initially System.err.
     */
    private PrintStream err_;

    /**
     * Constructs a listener with given output and error streams.
     *
     * @param   out  output stream
     * @param   err  error stream
     */
    public StreamMessageListener( PrintStream out, PrintStream err ) {
        // Either stream may be null. Messages meant for a null stream are dropped.
        out_ = out;
        err_ = err;
    }

    /**
     * Constructs a listener with default settings
     * (System.out / System.err).
     */
    public StreamMessageListener() {
        this( System.out, System.err );
    }

    /**
     * Sets the output stream.  If null, messages will be discarded.
     * The message ordering of different streams is not defined.
     *
     * @param   out  output stream
     */
    public void setOutputStream( PrintStream out ) {
        out_ = out;
    }

    /**
     * Sets the error stream.  If null, messages will be discarded.
     * The message ordering of different streams is not defined.
     *
     * @param   err  error stream
     */
    public void setErrorStream( PrintStream err ) {
        err_ = err;
    }

    /**
     * Returns the stream to which informational messages are sent.
     *
     * @return  output stream
     */
    public PrintStream getOutputStream() {
        return out_;
    }

    /**
     * Returns the stream to which error messages are sent.
     *
     * @return   error stream
     */
    public PrintStream getErrorStream() {
        return err_;
    }

    public void outMessage( String msg ) {
        // The stream is read through the getter, so a subclass that overrides getOutputStream also
        // redirects these messages. It is read once per message.
        PrintStream out = getOutputStream();
        if ( out != null ) {
            // This uses print, not println, so any line break must already be in msg.
            out.print( msg );
        }
    }

    public void errMessage( String msg ) {
        // A null error stream discards the message without any exception.
        PrintStream err = getErrorStream();
        if ( err != null ) {
            err.print( msg );
        }
    }

    /**
     * Outputs a formatted log message to the output stream.
     *
     * @param  domain  CPL message domain
     * @param  message log message
     * @param  level   log level
     */
    public void logMessage( String domain, String message, int level ) {
        // Log messages go to the output stream at every level, never to the error stream.
        PrintStream out = getOutputStream();
        if ( out != null ) {
            out.print( formatMessage( domain, message, level ) );
        }
    }

    /**
     * Formats a message read from the CPL layer.
     *
     * @param   domain  CPL message domain
     * @param   message log message
     * @param   level  log level
     * @return   formatted message string
     */
    public static String formatMessage( String domain, String message,
                                        int level ) {
        // For domain "cpl", message "done" and level 2 this gives "cpl: 2\tdone". No newline is
        // added.
        return domain + ": " + level + "\t" + message;
    }
}
