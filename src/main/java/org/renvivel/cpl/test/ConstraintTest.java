/*
 * Checks EnumConstraint and RangeConstraint through their options, bounds and checkValue; accepted
 * values must return quietly and rejected ones must throw ParameterValueException.
 */
package org.renvivel.cpl.test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.renvivel.cpl.EnumConstraint;
import org.renvivel.cpl.ParameterConstraint;
import org.renvivel.cpl.ParameterType;
import org.renvivel.cpl.ParameterValueException;
import org.renvivel.cpl.RangeConstraint;

/**
 * Tests implementations of {@link org.renvivel.cpl.ParameterConstraint}.
 */
public class ConstraintTest extends TestCase {


    public ConstraintTest( String name ) {
        super( name );
    }

    /**
     * Builds one enum constraint from an array and one from a list of the same three names; both
     * must report those options in order with the same description, accept each name and reject
     * any other, such as sheep.
     */
    public void testEnumConstraint()
            throws ParameterValueException {
        String[] options = new String[] { "cow", "pig", "mouse", };
        List optList = Arrays.asList( options );
        EnumConstraint cons1 = new EnumConstraint( options );
        EnumConstraint cons2 = new EnumConstraint( optList );
        // Copying both sides into ArrayLists makes equals compare elements in order, whatever
        // collection type getOptions returns.
        assertEquals( new ArrayList( optList ),
                      new ArrayList( cons1.getOptions() ) );
        assertNotNull( cons1.getDescription() );
        assertEquals( new ArrayList( cons1.getOptions() ),
                      new ArrayList( cons2.getOptions() ) );
        assertEquals( cons1.getDescription(), cons2.getDescription() );

        goodValue( cons1, "pig" );
        goodValue( cons1, "cow" );
        goodValue( cons1, "mouse" );
        badValue( cons1, "sheep" );
    }

    /**
     * With minimum 23 and maximum 801, the values 23, 24, 800 and 801 must pass and 22 and 802
     * must fail, so both bounds are inclusive.
     */
    public void testRangeConstraint() 
            throws ParameterValueException {
        int imin = 23;
        int imax = 801;
        Object min = new Integer( imin );
        Object max = new Integer( imax );
        RangeConstraint cons = new RangeConstraint( ParameterType.INT, min, max );
        assertEquals( min, cons.getMinimum() );
        assertEquals( max, cons.getMaximum() );

        badValue( cons, new Integer( imin - 1 ) );

        goodValue( cons, new Integer( imin ) );
        goodValue( cons, new Integer( imin + 1 ) );
        goodValue( cons, new Integer( imax - 1 ) );
        goodValue( cons, new Integer( imax ) );

        badValue( cons, new Integer( imax + 1 ) );
    }


    private void goodValue( ParameterConstraint cons, Object value )
            throws ParameterValueException {
        cons.checkValue( value );
    }

    /**
     * fail throws an AssertionFailedError, which the catch below does not take, so a value that
     * checkValue accepts makes the test fail.
     */
    private void badValue( ParameterConstraint cons, Object value ) {
        try {
            cons.checkValue( value );
            fail();
        }
        catch ( ParameterValueException e ) {
            // ok
        }
    }

    public static TestSuite suite() {
        return new TestSuite( ConstraintTest.class );
    }

    public static void main( String[] args ) {
        TestRunner.run( suite() );
    }
}
