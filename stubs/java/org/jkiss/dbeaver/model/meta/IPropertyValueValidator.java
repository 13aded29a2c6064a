// Stand-in for the host application's interface org.jkiss.dbeaver.model.meta.IPropertyValueValidator.
package org.jkiss.dbeaver.model.meta;

public interface IPropertyValueValidator<OBJECT_TYPE, PROPERTY_TYPE> {
    boolean isValidValue(OBJECT_TYPE object, PROPERTY_TYPE value) throws IllegalArgumentException;
}
