/*
 * Checks how a loaded native test library's plugins are split into recipes and other items. setUp
 * adds the working directory to a new loader's search path, loads the library and caches both
 * arrays; tearDown closes the loader. The tests check the runtime component type of the recipe
 * array and the count and order of the other plugins by class name. They also check that bad files
 * are refused by a loader that can still load the valid library afterwards.
 */
package org.renvivel.cpl.test;

import java.io.File;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.renvivel.cpl.Recipe;
import org.renvivel.cpl.jni.JNIRecipe;
import org.renvivel.cpl.jni.LTDLException;
import org.renvivel.cpl.jni.LibraryLoader;
import org.renvivel.cpl.jni.OtherPlugin;
import org.renvivel.cpl.jni.PluginLibrary;

/**
 * Tests the ESO Common Pipeline Library (CPL) tool kit.
 *
 */

public class PluginLibraryTest 
extends TestCase
{
    public static final String DLL_NAME = "libtestplugins.so";
    
    private LibraryLoader loader;
    private PluginLibrary pluglib;
    private Recipe[] recipes;
    private OtherPlugin[] others;
    
    public PluginLibraryTest(String name)
    {
        super(name);
    }

    public void setUp()
    throws LTDLException
    {
        loader = new LibraryLoader();
        pluglib = getTestLibrary(loader);
        recipes = pluglib.getRecipes();
        // The cast requires getOtherItems to return an array whose runtime type is OtherPlugin[],
        // otherwise setUp throws ClassCastException.
        others = (OtherPlugin[]) pluglib.getOtherItems();
    }

    public void tearDown()
    throws LTDLException
    {
        loader.close();
    }

    public static PluginLibrary getTestLibrary()
    throws LTDLException
    {
        return getTestLibrary(new LibraryLoader());
    }

    /**
     * Loads the test library through the given loader, which then also searches the working
     * directory.
     */
    private static PluginLibrary getTestLibrary(LibraryLoader loader)
    throws LTDLException
    {
        loader.getPath().add(".");
        return loader.getLibrary(DLL_NAME);
    }
    
    public void testLibrary()
    {
        // Checks the array's own runtime component type, not its elements, so the array must be
        // created as JNIRecipe[].
        Assert.assertEquals(JNIRecipe.class,
                            recipes.getClass().getComponentType());
    }
    
    public void testPlugins()
    {
        Assert.assertEquals("Fails without a patched cpl_parameterlist.c",
                            2, recipes.length);
        // The order is fixed: two NonRecipePlugin items, then two BadAPIPlugin items. The suffix
        // match ignores the package and any enclosing class prefix.
        Assert.assertEquals(4, others.length);
        Assert.assertTrue(
                others[0].getClass().getName().endsWith("NonRecipePlugin"));
        Assert.assertTrue(
                others[1].getClass().getName().endsWith("NonRecipePlugin"));
        Assert.assertTrue(
                others[2].getClass().getName().endsWith("BadAPIPlugin"));
        Assert.assertTrue(others[3].getClass().getName().endsWith("BadAPIPlugin"));
     }
    

    /**
     * A missing file and a library without cpl_plugin_get_info are refused;
     * close unloads what the loader loaded.
     */
    public void testLoadErrorsAndClose()
    throws LTDLException
    {
        LibraryLoader loader = new LibraryLoader();
        String[] badFiles = {"nosuchlib.so", "libcpljni.so"};
        for (int i = 0; i < badFiles.length; i++)
        {
            try
            {
                // Each name is made absolute against the working directory, e.g.
                // /work/nosuchlib.so. Both lookups must throw LTDLException.
                loader.getLibrary(new File(badFiles[i]).getAbsolutePath());
                Assert.fail(badFiles[i]);
            }
            catch (LTDLException e) { }
        }
        // The same loader is reused after its failed lookups, so those failures must not keep it
        // from loading the valid library once "." is on its path.
        loader.getPath().add(".");
        loader.getLibrary(DLL_NAME);
        loader.close();
    }

    public static TestSuite suite()
    {
        return new TestSuite(PluginLibraryTest.class);
    }
    
    public static void main(String[] args)
    {
        TestRunner.run(suite());
    }
}
