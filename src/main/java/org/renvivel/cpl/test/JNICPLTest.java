/*
 * Loads a native plugin library holding one master bias recipe through LibraryLoader and checks it
 * end to end under JUnit. testCPL first requires the library name to fail on the loader's default
 * path. It then adds a recipes subdirectory under each java.library.path entry and loads the
 * library. The single recipe's metadata and eight default parameters are checked, and each
 * parameter's setters are probed according to its type and constraint. Finally the recipe is
 * executed several times while two message listeners count its output. The public static helpers
 * that build input frames and a Request let other tests reuse the same library and data.
 */
package org.renvivel.cpl.test;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.renvivel.cpl.CPLException;
import org.renvivel.cpl.EnumConstraint;
import org.renvivel.cpl.Frame;
import org.renvivel.cpl.FrameGroup;
import org.renvivel.cpl.FrameLevel;
import org.renvivel.cpl.FrameList;
import org.renvivel.cpl.FrameType;
import org.renvivel.cpl.MarkedFrameList;
import org.renvivel.cpl.Parameter;
import org.renvivel.cpl.ParameterConstraint;
import org.renvivel.cpl.ParameterType;
import org.renvivel.cpl.ParameterValueException;
import org.renvivel.cpl.RangeConstraint;
import org.renvivel.cpl.Recipe;
import org.renvivel.cpl.Request;
import org.renvivel.cpl.jni.CPLControl;
import org.renvivel.cpl.jni.LTDLException;
import org.renvivel.cpl.jni.LibraryLoader;
import org.renvivel.cpl.jni.MessageListener;
import org.renvivel.cpl.jni.PluginLibrary;

/**
 * Tests the ESO Common Pipeline Library (CPL) tool kit.
 *
 * These tests are based on a single Giraffe master bias recipe.
 *
 */

public class JNICPLTest 
extends TestCase
{
    /**
     * Library file name; it is only found after DLL_SUBDIR has been appended to the search path
     * entries.
     */
    public static final String DLL_NAME = "testgimasterbias.so";
    /**
     * Appended to every java.library.path element to form the loader's extra search directories.
     */
    public static final String DLL_SUBDIR = "recipes";
    /**
     * Relative to the working directory; scanned for small_GIRAF*.fits input files.
     */
    public static final String DATA_DIR = "../testdata";
    /**
     * Expected name of the one recipe the library exports.
     */
    public static final String RECIPE_NAME = "gimasterbias";
    
    
    public JNICPLTest(String name)
    {
        super(name);
    }

    public void testCPL()
    throws LTDLException, CPLException, ParameterValueException, IOException
    {
        // The bare library name must not resolve before the recipes subdirectories are added.
        // Reaching Assert.fail would mean the library is already visible on the default path, and
        // the later lookup would prove nothing.
        LibraryLoader loader = new LibraryLoader();
        try
        {
            loader.getLibrary(DLL_NAME);
            Assert.fail();
        }
        catch (LTDLException e) { };
    
        PluginLibrary giraffeLib = getGiraffeLibrary(loader);
        Assert.assertNotNull(giraffeLib);  
        
        exercisePluginLibrary(giraffeLib);
        // Closing the loader after the exercise unloads what it loaded.
        loader.close();
    }

    private static PluginLibrary getGiraffeLibrary(LibraryLoader loader)
    throws LTDLException
    {
        // java.library.path is split on ':', so each entry gets DLL_SUBDIR appended. For example,
        // "/opt/lib" becomes "/opt/lib/recipes" when File.separator is '/'. The lookup below then
        // has these entries on the loader's search path list.
        String[] pathEls = 
            System.getProperty("java.library.path").split(":");
        for (int i = 0; i < pathEls.length; i++)
        {      
            loader.getPath().add(
                pathEls[i]
                + File.separator
                + DLL_SUBDIR);
        }
        return loader.getLibrary(DLL_NAME);
    }
    
    /**
     * Overload that uses a fresh loader; getMasterBiasRequest relies on it to reach the library
     * without passing a loader.
     */
    public static PluginLibrary getGiraffeLibrary() throws LTDLException
    {
        return getGiraffeLibrary(new LibraryLoader());
    }
    
    private void exercisePluginLibrary(PluginLibrary lib)
    throws CPLException, ParameterValueException, IOException
    {        
        // There should be a single recipe plugin in the library.
        Recipe[] giraffeRecipes = lib.getRecipes();
        Assert.assertNotNull(giraffeRecipes);
        // Exactly one recipe is accepted; a library exporting none or several fails here.
        Assert.assertEquals(1, giraffeRecipes.length);
        Recipe rec = giraffeRecipes[0];
        Assert.assertEquals(RECIPE_NAME, rec.getName());
        
        // Check that the recipe works.
        exerciseRecipe(rec);
    }
    
    private void exerciseRecipe(Recipe recipe)
    throws CPLException, ParameterValueException, IOException
    {
        // Recipe fields.
        String author = recipe.getAuthor();
        String copyright = recipe.getCopyright();
        String description = recipe.getDescription();
        String email = recipe.getEmail();
        String name = recipe.getName();
        String synopsis = recipe.getSynopsis();
        long version = recipe.getVersion();
        
        Assert.assertEquals("Alex Example", author);
        Assert.assertTrue(copyright.indexOf("(C)") >= 0);
        Assert.assertEquals("TBD", description);
        Assert.assertTrue(email.indexOf("@pipeline.example") > 0);
        Assert.assertTrue(synopsis.length() > 0);
        // getVersion returns a long, so 105 is widened and assertEquals(long, long) is used.
        Assert.assertEquals(105, version);
        
        // Recipe parameters.
        Parameter[] params = recipe.getDefaultParameters();
        // The count is fixed at eight. The set checks below only see distinct values, so this is
        // the one place the number of parameters is pinned.
        Assert.assertEquals(8, params.length);
        // These sets collect each distinct type and constraint class over all parameters;
        // duplicates collapse, so eight parameters yield at most four types here.
        Set/*<ParameterType>*/ ptypes = new HashSet/*<ParameterType>*/();
        Set/*<Class>*/ pconstraints = new HashSet/*<Class>*/();
        for (int i = 0; i < params.length; i++)
        {
            Parameter param = params[i];
            
            // Current value equals the recipe's default value.
            Assert.assertEquals(params[i].getDefault(), params[i].getValue());

            // exerciseParameter leaves each parameter holding the last value it accepted, which is
            // why defaults are restored below.
            exerciseParameter(param, ptypes, pconstraints);
        }
        
        // There should be four parameter types (one each):
        // BOOL, DOUBLE, INT, STRING
        ParameterType[] knownTypes =
        {
                ParameterType.BOOL, ParameterType.DOUBLE,
                ParameterType.INT, ParameterType.STRING
        };
        // Comparing sets requires every one of the four types to appear at least once and no other
        // type to appear; how many parameters share a type is not checked.
        Assert.assertEquals(
                new HashSet/*<ParameterType>*/(Arrays.asList(knownTypes)),
                new HashSet/*<ParameterType>*/(ptypes));
        
        // There should be two parameter constraints:
        // an enumeration constraint, and none.
        Class[] knownConstraints =
        {
                EnumConstraint.class,
                null
        };
        Assert.assertEquals(
                new HashSet/*<Class<ParameterConstraint>>*/
                    (Arrays.asList(knownConstraints)),
                new HashSet/*<Class<ParameterConstraint>>*/
                (pconstraints));
            
        // Restore the default parameter values before the recipe
        // execution test.
        for (int i = 0; i < params.length; i++)
        {
            Parameter param = params[i];
            // For a BOOL parameter, for example, the last accepted value is FALSE from parsing
            // "FaLsE", so setValue(getDefault()) is needed to return to the default.
            param.setValue(param.getDefault());
        }


        // Both listeners are registered on CPLControl, which is static, so each should see every
        // message of the executions that follow. Their counts must therefore agree.
        TestMessageListener ml1 = new TestMessageListener("ML1");
        TestMessageListener ml2 = new TestMessageListener("ML2");
        CPLControl.addMessageListener(ml1);
        CPLControl.addMessageListener(ml2);
        executeMasterBiasRecipe(recipe);
        // The totals cover all executions in executeMasterBiasRecipe: no log messages, and three
        // standard-output and three error messages in all.
        Assert.assertEquals(0, ml1.logMessageCount);
        Assert.assertEquals(3, ml1.outMessageCount);
        Assert.assertEquals(3, ml1.errMessageCount);
        Assert.assertEquals(ml1.logMessageCount, ml2.logMessageCount);
        Assert.assertEquals(ml1.outMessageCount, ml2.outMessageCount);
        Assert.assertEquals(ml1.errMessageCount, ml2.errMessageCount);
    }
    
    /**
     * Records the parameter's type and constraint class into the caller's sets. It then checks
     * that null is refused and runs the value tests that fit the type and constraint. It throws
     * ParameterValueException only if a value meant to be accepted is refused.
     */
    private void exerciseParameter(
            Parameter param, Set/*<ParameterType>*/ usedTypes,
            Set/*<Class<ParameterConstraint>>*/ usedConstraints)
    throws ParameterValueException
    {
        // Parameter fields.
        ParameterType type = param.getType();
        ParameterConstraint constraint = param.getConstraint();
        String context = param.getContext();
        String help = param.getHelp();
        String name = param.getName();
        String tag = param.getTag();
        Object value = param.getValue();
        
        usedTypes.add(type);
        // An unconstrained parameter is recorded as null, so the caller's set can contain null.
        Class constraintClass = 
            constraint == null ? null : constraint.getClass();
        usedConstraints.add(constraintClass);
        
        // Test value setting: null not allowed.
        try
        {
            // Null may be refused by either NullPointerException or ParameterValueException.
            // Acceptance reaches Assert.fail, and any other exception escapes and errors the test.
            param.setValue(null);
            Assert.fail();
        }
        catch (NullPointerException e) { }
        catch (ParameterValueException e) { }

        if (constraintClass == null)
        {
            // Specialised tests: value setting depends on type.
            if (type == ParameterType.BOOL)
            {
                parameterSet(param, Boolean.TRUE);
                parameterSet(param, Boolean.FALSE);

                parameterSetString(param, "true", Boolean.TRUE);
                // "FaLsE" requires the string parsing to ignore case.
                parameterSetString(param, "FaLsE", Boolean.FALSE);

                // An Integer is refused outright for a BOOL parameter rather than being converted.
                parameterBad(param, new Integer(100));
                parameterBadString(param, "not a boolean");
            }
            else if (type == ParameterType.DOUBLE)
            {
                parameterSet(param, new Double(-23.));
                // Test NaN: special case, since NaN != NaN.
                parameterSet(param, new Double(Double.NaN));

                // Double.equals compares bit patterns, so -23 parsed as a double matches
                // Double(-23.0). The same equals treats NaN as equal to itself, which is why the
                // NaN set above passes through assertEquals.
                parameterSetString(param, "-23", new Double(-23.));
                parameterSetString(param, "0.25e-33", new Double(0.25e-33));

                // An Integer is not widened to Double; setValue must reject it.
                parameterBad(param, new Integer(101));
                parameterBadString(param, "not a double");
            }
            else if (type == ParameterType.INT)
            {
                parameterSet(param, new Integer(5));

                parameterSetString(param, "-5", new Integer(-5));

                // Integer parsing must not truncate: both a Double object and the string "3.1415"
                // have to be refused.
                parameterBad(param, new Double(3.141592653589793));
                parameterBadString(param, "3.1415");
                parameterBadString(param, "not an integer");
            }
            else if (type == ParameterType.STRING)
            {
                // The empty string is a legal STRING value, unlike null above.
                parameterSet(param, "");
                parameterSet(param, "value");

                parameterSetString(param, "", "");
                parameterSetString(param, "value", "value");
            }
            else 
                Assert.fail();
        }
        else if (constraintClass == EnumConstraint.class)
        {
            EnumConstraint econs = (EnumConstraint) constraint;
           
            // Each option is passed back as the object the constraint returns, so options are
            // expected to already be of the parameter's value type.
            Iterator it = econs.getOptions().iterator();
            while (it.hasNext())
            {
                parameterSet(param, it.next());
            }
            if (type == ParameterType.STRING)
            {
                parameterBad(param, "not an option");
            }
            else if (type == ParameterType.INT)
            {
                // 9998 and the double below are assumed not to be among the options, so both must
                // be refused.
                parameterBad(param, new Integer(9998));
            }
            else if (type == ParameterType.DOUBLE)
            {
                parameterBad(param, new Double(2.818281828459045));
            }
            else Assert.fail();
        }
        else if (constraintClass == RangeConstraint.class)
        {
            // Both bounds are inclusive. For example, with min 0 and max 10, the values 0, 1, 9
            // and 10 must be accepted, while -1 and 11 must be refused.
            RangeConstraint rcons = (RangeConstraint) constraint;

            if (type == ParameterType.INT)
            {
                // The bounds must be Integer objects for an INT parameter, or the casts throw
                // ClassCastException.
                int min = ((Integer) rcons.getMinimum()).intValue();
                int max = ((Integer) rcons.getMaximum()).intValue();
                parameterSet(param, new Integer(min));
                parameterSet(param, new Integer(min+1));
                parameterSet(param, new Integer(max-1));
                parameterSet(param, new Integer(max));
        
                parameterBad(param, new Integer(min-1));
                parameterBad(param, new Integer(max+1));
            }
            else if (type == ParameterType.DOUBLE)
            {
                // The same bounds check for doubles uses a step of 0.1. For example, with min 1.0,
                // 1.1 must be accepted and 0.9 refused.
                double min = ((Double) rcons.getMinimum()).doubleValue();
                double max = ((Double) rcons.getMaximum()).doubleValue();
                parameterSet(param, new Double(min));
                parameterSet(param, new Double(min+0.1));
                parameterSet(param, new Double(max-0.1));
                parameterSet(param, new Double(max));
        
                // Hmm ... really use an epsilon.
                parameterBad(param, new Double(min-0.1));
                parameterBad(param, new Double(max+0.1));
            }
            else Assert.fail();
        }
    }
    
    
    /**
     * Runs the recipe twice with bad output directories, expecting CPLException each time. It then
     * runs it three times successfully: into the working directory, into a fresh tmp_JNICPLTest
     * directory, and again with crebadpixmap set to true. Those three runs produce the message
     * counts checked by the caller.
     */
    private void executeMasterBiasRecipe(Recipe recipe)
    throws CPLException, ParameterValueException, IOException
    {
        
        // The recipe is run with two configurations of recipe parameters:
        // one with the crebadpixmap parameter set to false,
        // the other with it set to true.
        Parameter[] params = recipe.getDefaultParameters();
        // Each call to getDefaultParameters must return a distinct array, so values set in one set
        // do not alias the other.
        Parameter[] params2 = recipe.getDefaultParameters();
        Assert.assertFalse(params == params2);
        // Round-trips the first parameter's value through setValue; it must be accepted without
        // exception.
        params2[0].setValue(params2[0].getValue());
        
        FrameList inFrames = getMasterBiasInputFrames();
        
        // First, we test erroneous executions:
        
        // Cannot write to a non-existent directory.
        File dir = 
            new File("Sir_Not-Appearing-In-This-Filesystem");
        // The run depends on this relative directory not existing in the working directory.
        Assert.assertFalse(dir.exists());
        try
        {
            recipe.execute(params, inFrames, dir);
            Assert.fail();
        }
        catch (CPLException e) { }
        
        // Cannot write to an existing, but non-writable directory.
        dir = new File("/");
        // Assumes the process cannot write to "/"; running as a user who can write there fails
        // this assertion.
        Assert.assertFalse(dir.canWrite());
        try
        {
            recipe.execute(params, inFrames, dir);
            Assert.fail();
        }
        catch (CPLException e) { }

        // Now for the legit executions !
        new CPLDebug();
        if (true)
        {
            // Now, let us remove a potential master_bias.fits file from previous
            // executions.
            File productName = new File("master_bias.fits");
            // The return value of delete is ignored because the file may not exist; the assertion
            // then requires it to be gone either way.
            productName.delete();
            Assert.assertFalse(productName.exists());

            // Test the input frames and params in the CPL (JNI) layer.
            recipe.execute(params, inFrames, null);

            // Generate the master bias in the subdirectory tmp_JNICPLTest
            File newDir = new File("./tmp_JNICPLTest");
            // Only plain files are expected inside. A nested non-empty directory would make its
            // delete return false and fail the assertion.
            if (newDir.exists())
            {
                File[] files = newDir.listFiles();
                for (int i = 0; i < files.length; i++)
                {
                    Assert.assertTrue(files[i].delete());
                }
                Assert.assertTrue(newDir.delete());
            }
            // mkdir must create the directory afresh, which the cleanup above makes possible.
            Assert.assertTrue(newDir.mkdir());
            recipe.execute(params, inFrames, newDir);

            // A fresh default set is fetched so the crebadpixmap change is made on defaults.
            params = recipe.getDefaultParameters();
            // Relies on index 7 being crebadpixmap. The following assertions confirm its name,
            // BOOL type and default of FALSE before it is switched to TRUE.
            Parameter cbpParam = params[7];
            Assert.assertEquals("giraffe.masterbias.crebadpixmap",
                    cbpParam.getName());
            Assert.assertEquals(ParameterType.BOOL, cbpParam.getType());
            Assert.assertEquals(Boolean.FALSE, cbpParam.getValue());

            cbpParam.setValue(Boolean.TRUE);

            recipe.execute(params, inFrames, null);
       }
   }

    /**
     * Builds a MarkedFrameList with one frame per matching file, each tagged BIAS with the RAW
     * group, INTERMEDIATE level and IMAGE type. File.listFiles returns null when DATA_DIR is not a
     * readable directory, in which case files.length throws NullPointerException. The order of the
     * files is whatever the file system lists.
     */
    public static MarkedFrameList getMasterBiasInputFrames()
    {
        // Master bias input frames: pick up any FITS files and assume
        // they have been set up appropriately.
        File[] files = 
        new File(DATA_DIR).listFiles(new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                // Both the prefix and the suffix are case-sensitive.
                return name.startsWith("small_GIRAF") 
                    && name.endsWith(".fits");
            }
        });
        MarkedFrameList inFrames = new MarkedFrameList();
        for (int i = 0; i < files.length; i++)
        {
            File file = files[i];
            Frame frm = new Frame(file);
            inFrames.add(frm);
            frm.setGroup(FrameGroup.RAW);
            frm.setLevel(FrameLevel.INTERMEDIATE);
            frm.setType(FrameType.IMAGE);
            frm.setTag("BIAS");
        }
        return inFrames;
    }
    
    /**
     * Wraps the first recipe of a freshly loaded library in a Request and adds the master bias
     * frames to its inputs. LTDLException is rethrown as RuntimeException so callers need no
     * checked exception.
     */
    public static Request getMasterBiasRequest()
    {
        try
        {
            Request req = new Request(getGiraffeLibrary().getRecipes()[0]);
            req.getInputFrames().addAll(getMasterBiasInputFrames());
            return req;
        }
        catch (LTDLException e)
        {
            throw new RuntimeException(e);
        }
    }

    
    /**
     * Accepts only if the value reads back equal by equals, not by identity.
     */
    private void parameterSet(Parameter param, Object value)
    throws ParameterValueException
    {
        param.setValue(value);
        Assert.assertEquals(value, param.getValue());
    }
 
    /**
     * Parses str through the parameter and compares the result with the expected object. For
     * example, "-5" must yield Integer(-5).
     */
    private void parameterSetString(Parameter param, String str, Object value)
    throws ParameterValueException
    {
        param.setValueFromString(str);
        Assert.assertEquals(value, param.getValue());
    }
    
    /**
     * Only ParameterValueException counts as a refusal. Assert.fail throws an Error, which the
     * catch does not intercept, and any other exception also propagates and fails the test.
     */
    private void parameterBad(Parameter param, Object value)
    {
        try
        {
            param.setValue(value);
            Assert.fail(param + " erroneously accepted value " + value);
        }
        catch (ParameterValueException e) { }
    }
    
    /**
     * Same refusal check for string parsing, with str shown in the failure message.
     */
    private void parameterBadString(Parameter param, String str)
    {
        try
        {
            param.setValueFromString(str);
            Assert.fail(param + " erroneously accepted value " + str);
        }
        catch (ParameterValueException e) { }
    }
    
    
    /**
     * Collects every test method of this class.
     */
    public static TestSuite suite()
    {
        return new TestSuite(JNICPLTest.class);
    }
    
    public static void main(String[] args)
    {
        TestRunner.run(suite());
    }
    
    /**
     * Counts each kind of callback separately and echoes it with the listener's name and running
     * count, e.g. "[ML1] OUTMSG 2: text". The flags argument is ignored. exerciseRecipe reads the
     * package-private counters directly.
     */
    private static class TestMessageListener implements MessageListener
    {
        int outMessageCount, errMessageCount, logMessageCount;
        String name;
        
        public TestMessageListener(String nm)
        {
            name = nm;
        }
        
        public void logMessage(String domain, String msg, int flags)
        {
            logMessageCount++;
            System.out.println(
                    "[" + name + "] LOGMSG " + 
                          logMessageCount + ": " +
                          domain + " :: " + msg);
        }

        public void outMessage(String msg)
        {
            outMessageCount++;
            System.out.println(
                    "[" + name + "] OUTMSG " +
                          outMessageCount + ": " + msg);            
        }

        public void errMessage(String msg)
        {
            errMessageCount++;
            System.out.println(
                    "[" + name + "] ERRMSG " + 
                          errMessageCount + ": " + msg);          
        }
    }
}
