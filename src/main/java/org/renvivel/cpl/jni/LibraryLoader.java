package org.renvivel.cpl.jni;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loads CPL plugin libraries through libltdl.
 */
public class LibraryLoader {

    /**
     * The directories searched for libraries, as Strings or Files.
     */
    private final List path_ = new ArrayList();

    /**
     * The libraries which this loader has returned.
     */
    private final List libraries_ = new ArrayList();

    /**
     * Constructor.  Loads the JNI library and initialises libltdl.
     *
     * @throws  LTDLException  if libltdl cannot be initialised
     */
    public LibraryLoader() throws LTDLException {
        synchronized ( CPLControl.LOCK ) {
            nativeInit();
        }
    }

    /**
     * Returns the live list of directories searched for libraries;
     * empty at first.
     *
     * @return  search path
     */
    public List getPath() {
        return path_;
    }

    /**
     * Loads a plugin library.
     *
     * @param   fileName  file name to find in the search path,
     *          or an absolute path
     * @return  library
     * @throws  LTDLException  if the library is not found or cannot be loaded
     */
    public PluginLibrary getLibrary( String fileName ) throws LTDLException {
        File file = new File( fileName );
        for ( Iterator it = path_.iterator();
              it.hasNext() && ! file.isAbsolute(); ) {
            File f = new File( it.next().toString(), fileName );
            if ( f.exists() ) {
                file = f.getAbsoluteFile();
            }
        }
        if ( ! file.isAbsolute() ) {
            throw new LTDLException( fileName + " not found in " + path_ );
        }
        PluginLibrary lib;
        synchronized ( CPLControl.LOCK ) {
            lib = nativeLoad( file.getPath() );
        }
        lib.register();
        libraries_.add( lib );
        return lib;
    }

    /**
     * Deregisters every library which this loader has returned and ends
     * this loader's use of libltdl.
     *
     * @throws  LTDLException  in case of error in the native library
     */
    public void close() throws LTDLException {
        for ( Iterator it = libraries_.iterator(); it.hasNext(); ) {
            ((PluginLibrary) it.next()).deregister();
        }
        libraries_.clear();
        synchronized ( CPLControl.LOCK ) {
            nativeExit();
        }
    }

    /**
     * Initialises libltdl.
     *
     * @throws  LTDLException  in case of error
     */
    private native void nativeInit() throws LTDLException;

    /**
     * Ends a use of libltdl.
     *
     * @throws  LTDLException  in case of error
     */
    private native void nativeExit() throws LTDLException;

    /**
     * Opens a library and reads its plugins.
     *
     * @param   location  absolute path of the library file
     * @return  library
     * @throws  LTDLException  in case of error
     */
    private native PluginLibrary nativeLoad( String location )
            throws LTDLException;
}
