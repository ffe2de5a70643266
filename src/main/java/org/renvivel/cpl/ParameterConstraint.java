package org.renvivel.cpl;

/**
 * A restriction on the values which a parameter may take.
 */
public interface ParameterConstraint {

    /**
     * Checks that a value is permitted.
     *
     * @param   value  value to check
     * @throws  ParameterValueException  if the value is not permitted
     */
    void checkValue( Object value ) throws ParameterValueException;

    /**
     * Returns a description of the permitted values.
     *
     * @return  description
     */
    String getDescription();
}
