/*
 * Checks that Frame equality and hashing follow the file, tag, level, group and type, that the
 * copy constructor gives an equal frame, and that the group, level and type constants report their
 * upper-case names.
 */
package org.renvivel.cpl.test;

import java.io.File;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.renvivel.cpl.Frame;
import org.renvivel.cpl.FrameGroup;
import org.renvivel.cpl.FrameLevel;
import org.renvivel.cpl.FrameType;

/**
 * Tests the Frame class.
 */
public class FrameTest extends TestCase {
    public FrameTest(String name) {
        super(name);
    }

    public void testFrame() {
        Frame f1 = new Frame(new File("f1.fits"));
        Frame f2 = new Frame(new File("f2.fits"));

        different(f1, f2);
        f1.setFile(new File("same.fits"));
        // The paths same.fits and ./same.fits must count as the same file, so Frame equality
        // cannot compare the raw path strings.
        f2.setFile(new File("./same.fits"));
        same(f1, f2);

        f1.setTag("testing");
        different(f1, f2);
        f2.setTag("testing");
        same(f1, f2);

        // For each attribute in turn, setting it on f1 alone, then to another value on f2, must
        // both keep the frames unequal, and only matching values restore equality.
        f1.setLevel(FrameLevel.INTERMEDIATE);
        different(f1, f2);
        f2.setLevel(FrameLevel.TEMPORARY);
        different(f1, f2);
        f2.setLevel(FrameLevel.INTERMEDIATE);
        same(f1, f2);

        f1.setGroup(FrameGroup.RAW);
        different(f1, f2);
        f2.setGroup(FrameGroup.PRODUCT);
        different(f1, f2);
        f2.setGroup(FrameGroup.RAW);
        same(f1, f2);

        f1.setType(FrameType.MATRIX);
        different(f1, f2);
        f2.setType(FrameType.TABLE);
        different(f1, f2);
        f2.setType(FrameType.MATRIX);
        same(f1, f2);
    }

    public void testFrameGroup() {
        assertEquals("CALIB", FrameGroup.CALIB.getName());
        assertEquals("PRODUCT", FrameGroup.PRODUCT.getName());
        assertEquals("RAW", FrameGroup.RAW.getName());
    }

    public void testFrameLevel() {
        assertEquals("FINAL", FrameLevel.FINAL.getName());
        assertEquals("INTERMEDIATE", FrameLevel.INTERMEDIATE.getName());
        assertEquals("TEMPORARY", FrameLevel.TEMPORARY.getName());
    }

    public void testFrameType() {
        assertEquals("IMAGE", FrameType.IMAGE.getName());
        assertEquals("MATRIX", FrameType.MATRIX.getName());
        assertEquals("TABLE", FrameType.TABLE.getName());
    }

    private static void same(Frame f1, Frame f2) {
        assertTrue(f1.equals(f2));
        assertTrue(f1.hashCode() == f2.hashCode());
        checkClone(f1);
    }

    private static void different(Frame f1, Frame f2) {
        assertTrue(!f1.equals(f2));
        // Equal hash codes for unequal objects are allowed by the equals contract, so this check
        // is stricter than Java requires.
        assertTrue("hashcodes match - not necessarily wrong, but probably is",
                f1.hashCode() != f2.hashCode());
        checkClone(f1);
        checkClone(f2);
    }

    /**
     * The copy constructor must give an equal frame; this runs on every frame each time a pair is
     * compared.
     */
    private static void checkClone(Frame f) {
        assertEquals(f, new Frame(f));
    }

    public static TestSuite suite() {
        return new TestSuite(FrameTest.class);
    }

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
}
