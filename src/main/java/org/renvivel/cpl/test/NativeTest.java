/*
 * Runs a native LTDL self-test inside a JUnit case. A fresh LibraryLoader is created before each
 * test and closed after it.
 */
package org.renvivel.cpl.test;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.renvivel.cpl.jni.LTDLException;
import org.renvivel.cpl.jni.LibraryLoader;

/**
 * Tests the ESO Common Pipeline Library (CPL) tool kit.
 *
 */

public class NativeTest 
extends TestCase
{
    LibraryLoader loader_;
    
    public NativeTest(String name)
    {
        super(name);
    }

    public void setUp()
    throws LTDLException
    {
        loader_ = new LibraryLoader();
    }
    
    public void tearDown()
    throws LTDLException
    {
        loader_.close();
    }
 
    
    public void testLTDL()
    {
        nativeLTDLTest();
    }
    
           
    public static TestSuite suite()
    {
        return new TestSuite(NativeTest.class);
    }
    
    
    public static void main(String[] args)
    {
        TestRunner.run(suite());
    }
    
    /**
     * Must be bound to native code already loaded into the process, or the call throws
     * UnsatisfiedLinkError.
     */
    private static native void nativeLTDLTest();
}
