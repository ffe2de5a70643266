package org.renvivel.cpl;

/**
 * A recipe parameter: a named value of a given type, with a default
 * and an optional constraint.
 */
public class Parameter {

    /**
     * The full name.
     */
    private final String name_;

    /**
     * The context to which the parameter belongs.
     */
    private final String context_;

    /**
     * The help text.
     */
    private final String help_;

    /**
     * The tag.
     */
    private final String tag_;

    /**
     * The type of values.
     */
    private final ParameterType type_;

    /**
     * The default value.
     */
    private final Object default_;

    /**
     * The constraint on values; null if there is none.
     */
    private final ParameterConstraint constraint_;

    /**
     * The current value.
     */
    private Object value_;

    /**
     * Constructs a parameter whose value is its default.
     *
     * @param  name  full name
     * @param  context  context
     * @param  help  help text
     * @param  tag  tag
     * @param  type  type of values
     * @param  dflt  default value
     * @param  constraint  constraint on values, or null
     */
    public Parameter( String name, String context, String help, String tag,
                      ParameterType type, Object dflt,
                      ParameterConstraint constraint ) {
        name_ = name;
        context_ = context;
        help_ = help;
        tag_ = tag;
        type_ = type;
        default_ = dflt;
        constraint_ = constraint;
        value_ = dflt;
    }

    /**
     * Copy constructor.  The copy has the same value as the original.
     *
     * @param  param  parameter to copy
     */
    public Parameter( Parameter param ) {
        this( param.name_, param.context_, param.help_, param.tag_,
              param.type_, param.default_, param.constraint_ );
        value_ = param.value_;
    }

    /**
     * Returns the full name.
     *
     * @return  name
     */
    public String getName() {
        return name_;
    }

    /**
     * Returns the context.
     *
     * @return  context
     */
    public String getContext() {
        return context_;
    }

    /**
     * Returns the help text.
     *
     * @return  help
     */
    public String getHelp() {
        return help_;
    }

    /**
     * Returns the tag.
     *
     * @return  tag
     */
    public String getTag() {
        return tag_;
    }

    /**
     * Returns the type of values.
     *
     * @return  type
     */
    public ParameterType getType() {
        return type_;
    }

    /**
     * Returns the default value.
     *
     * @return  default
     */
    public Object getDefault() {
        return default_;
    }

    /**
     * Returns the constraint on values.
     *
     * @return  constraint, or null
     */
    public ParameterConstraint getConstraint() {
        return constraint_;
    }

    /**
     * Returns the current value.
     *
     * @return  value
     */
    public Object getValue() {
        return value_;
    }

    /**
     * Sets the value.  The value must be an instance of the type's value
     * class, with no conversion, and be permitted by the constraint.
     *
     * @param   value  new value
     * @throws  ParameterValueException  if the value is not acceptable
     */
    public void setValue( Object value ) throws ParameterValueException {
        if ( ! type_.getValueClass().isInstance( value ) ) {
            throw new ParameterValueException( name_ + ": " + value
                                             + " is not of type " + type_ );
        }
        if ( constraint_ != null ) {
            constraint_.checkValue( value );
        }
        value_ = value;
    }

    /**
     * Sets the value from its string representation.
     *
     * @param   text  string representation of the new value
     * @throws  ParameterValueException  if the value is not acceptable
     */
    public void setValueFromString( String text )
            throws ParameterValueException {
        setValue( type_.parse( text ) );
    }

    /**
     * Returns the name and the value.
     *
     * @return  string representation
     */
    public String toString() {
        return name_ + " = " + value_;
    }
}
