package org.renvivel.cpl;

/**
 * Enumeration class describing the type of a parameter's values.
 */
public class ParameterType {

    /** Boolean values. */
    public static final ParameterType BOOL =
        new ParameterType( "BOOL", Boolean.class );

    /** Double precision values. */
    public static final ParameterType DOUBLE =
        new ParameterType( "DOUBLE", Double.class );

    /** Integer values. */
    public static final ParameterType INT =
        new ParameterType( "INT", Integer.class );

    /** String values. */
    public static final ParameterType STRING =
        new ParameterType( "STRING", String.class );

    /**
     * The name of this type.
     */
    private final String name_;

    /**
     * The class of values of this type.
     */
    private final Class valueClass_;

    /**
     * Private constructor.
     *
     * @param  name  type name
     * @param  valueClass  class of values
     */
    private ParameterType( String name, Class valueClass ) {
        name_ = name;
        valueClass_ = valueClass;
    }

    /**
     * Returns the name of this type.
     *
     * @return  name
     */
    public String getName() {
        return name_;
    }

    /**
     * Returns the class of values of this type.
     *
     * @return  value class
     */
    public Class getValueClass() {
        return valueClass_;
    }

    /**
     * Turns a string into a value of this type.
     *
     * @param   text  string representation
     * @return  value, an instance of {@link #getValueClass}
     * @throws  ParameterValueException  if the string is not a value of this type
     */
    public Object parse( String text ) throws ParameterValueException {
        try {
            if ( this == STRING ) {
                return text;
            }
            else if ( this == INT ) {
                return Integer.valueOf( text );
            }
            else if ( this == DOUBLE ) {
                return Double.valueOf( text );
            }
            else if ( "true".equalsIgnoreCase( text ) ||
                      "false".equalsIgnoreCase( text ) ) {
                return Boolean.valueOf( text );
            }
        }
        catch ( NumberFormatException e ) {
        }
        throw new ParameterValueException( "\"" + text + "\" is not of type "
                                         + name_ );
    }

    /**
     * Returns the name of this type.
     *
     * @return  name
     */
    public String toString() {
        return name_;
    }
}
