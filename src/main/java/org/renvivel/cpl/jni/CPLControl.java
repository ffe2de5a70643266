package org.renvivel.cpl.jni;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Global control of the native CPL layer.
 */
public class CPLControl {

    /**
     * Lock held by all native work, since CPL's state is global.
     */
    public static final Object LOCK = new Object();

    /**
     * The message listeners.
     */
    private static final List listeners_ = new ArrayList();

    static {
        System.loadLibrary( "cpljni" );
    }

    /**
     * Private constructor prevents instantiation.
     */
    private CPLControl() {
    }

    /**
     * Adds a listener which receives every message that CPL emits from
     * then on.  Until the first listener is added CPL prints its
     * messages itself.
     *
     * @param  listener  listener
     */
    public static void addMessageListener( MessageListener listener ) {
        synchronized ( LOCK ) {
            if ( listeners_.isEmpty() ) {
                nativeSetHandlers();
            }
            listeners_.add( listener );
        }
    }

    /**
     * Passes a message from the native layer to every listener.
     *
     * @param  kind  0 for output, 1 for error, 2 for log messages
     * @param  domain  log message domain
     * @param  msg  message text
     * @param  level  log level flags
     */
    private static void message( int kind, String domain, String msg,
                                 int level ) {
        for ( Iterator it = listeners_.iterator(); it.hasNext(); ) {
            MessageListener listener = (MessageListener) it.next();
            if ( kind == 0 ) {
                listener.outMessage( msg );
            }
            else if ( kind == 1 ) {
                listener.errMessage( msg );
            }
            else {
                listener.logMessage( domain, msg, level );
            }
        }
    }

    /**
     * Directs libcext's print, error and log handlers to
     * {@link #message}.
     */
    private static native void nativeSetHandlers();
}
