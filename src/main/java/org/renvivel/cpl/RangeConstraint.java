package org.renvivel.cpl;

/**
 * Constraint which permits only values between an inclusive minimum
 * and maximum.
 */
public class RangeConstraint implements ParameterConstraint {

    /**
     * The type of the bounds and of permitted values.
     */
    private final ParameterType type_;

    /**
     * The smallest permitted value.
     */
    private final Comparable min_;

    /**
     * The largest permitted value.
     */
    private final Comparable max_;

    /**
     * Constructor.
     *
     * @param  type  type of values
     * @param  min   minimum value, of the type's value class
     * @param  max   maximum value, of the type's value class
     */
    public RangeConstraint( ParameterType type, Object min, Object max ) {
        type_ = type;
        min_ = (Comparable) min;
        max_ = (Comparable) max;
    }

    /**
     * Returns the smallest permitted value.
     *
     * @return  minimum
     */
    public Object getMinimum() {
        return min_;
    }

    /**
     * Returns the largest permitted value.
     *
     * @return  maximum
     */
    public Object getMaximum() {
        return max_;
    }

    public void checkValue( Object value ) throws ParameterValueException {
        if ( ! type_.getValueClass().isInstance( value ) ||
             min_.compareTo( value ) > 0 || max_.compareTo( value ) < 0 ) {
            throw new ParameterValueException( value + " is not "
                                             + getDescription() );
        }
    }

    public String getDescription() {
        return type_ + " from " + min_ + " to " + max_;
    }
}
