/*
 * Checks that each of seven icons from Icons reports a plausible size.
 */
package org.renvivel.cpl.test;

import javax.swing.Icon;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.renvivel.cpl.gui.Icons;

/**
 * Tests Icon implementations.
 */
public class IconsTest extends TestCase {
    public IconsTest(String name) {
        super(name);
    }

    public void testIcons() {
        checkIcon(Icons.ARROW_EES);
        checkIcon(Icons.ARROW_ES);
        checkIcon(Icons.ARROW_SE);
        checkIcon(Icons.ARROW_S);
        checkIcon(Icons.ARROW_WS);
        checkIcon(Icons.EXECOK);
        checkIcon(Icons.EXECERR);
    }

    /**
     * Both dimensions must lie strictly between 1 and 10000, so a 16 by 16 icon passes while a
     * side of 0 or 1, or of 10000 or more, fails.
     */
    private void checkIcon(Icon icon) {
        int h = icon.getIconHeight();
        int w = icon.getIconWidth();
        assertTrue(h > 1);
        assertTrue(w > 1);
        assertTrue(h < 10000);
        assertTrue(w < 10000);
    }

    public static TestSuite suite() {
        return new TestSuite(IconsTest.class);
    }

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
}
