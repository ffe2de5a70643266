package org.renvivel.cpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Constraint which permits only the values in a list of options.
 */
public class EnumConstraint implements ParameterConstraint {

    /**
     * The permitted values, in the order given.
     */
    private final List options_;

    /**
     * Constructs a constraint from an array of options.
     *
     * @param  options  permitted values
     */
    public EnumConstraint( Object[] options ) {
        this( Arrays.asList( options ) );
    }

    /**
     * Constructs a constraint from a collection of options.
     *
     * @param  options  permitted values
     */
    public EnumConstraint( Collection options ) {
        options_ = Collections.unmodifiableList( new ArrayList( options ) );
    }

    /**
     * Returns the permitted values.
     *
     * @return  unmodifiable list of options, in the order given
     */
    public List getOptions() {
        return options_;
    }

    public void checkValue( Object value ) throws ParameterValueException {
        if ( ! options_.contains( value ) ) {
            throw new ParameterValueException( value + " is not "
                                             + getDescription() );
        }
    }

    public String getDescription() {
        return "one of " + options_;
    }
}
