/*
 * Reads and writes JavaBeans properties whose names equal the name of an enum constant, using
 * Introspector descriptors and reflective getter and setter calls. Every lookup and reflection
 * failure is rethrown as IllegalArgumentException carrying the constant name.
 * createArrayWithLeadingNull builds the combo choice arrays, with null as the first entry.
 */
package de.bravaria.examples.uci30.swing.viewmodel;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;

/**
 * Bean property access by the name of a property enum constant.
 */
public class Utils {

    public static Object getProperty(Enum<?> property, Object bean) {
        try {
            // Calls the descriptor's getter on the bean; exceptions thrown by the getter arrive
            // wrapped in InvocationTargetException and are rethrown as IllegalArgumentException.
            return getDescriptor(property, bean).getReadMethod().invoke(bean);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(property.name(), e);
        }
    }

    /**
     * Text becomes the enum constant of that name for enum-typed properties, and an Integer for
     * Integer-typed ones (empty text: null).
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void setProperty(Enum<?> property, Object bean, Object value) {
        // Only String values are converted. " BUSY " trimmed becomes the enum constant BUSY, " 30
        // " becomes Integer 30, and empty text becomes null. An unknown constant name or
        // non-numeric text throws from valueOf, and any other type is passed through unchanged.
        PropertyDescriptor descriptor = getDescriptor(property, bean);
        Class<?> type = descriptor.getPropertyType();
        if (value instanceof String) {
            String text = ((String) value).trim();
            if (type.isEnum()) {
                value = text.isEmpty() ? null : Enum.valueOf((Class<Enum>) type, text);
            } else if (type == Integer.class) {
                value = text.isEmpty() ? null : Integer.valueOf(text);
            }
        }
        try {
            descriptor.getWriteMethod().invoke(bean, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(property.name(), e);
        }
    }

    private static PropertyDescriptor getDescriptor(Enum<?> property, Object bean) {
        try {
            // Searches the bean class's descriptors linearly for an exact, case-sensitive name
            // match; the first match wins.
            for (PropertyDescriptor descriptor : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
                if (descriptor.getName().equals(property.name())) {
                    return descriptor;
                }
            }
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(property.name(), e);
        }
        // Reached when the bean has no property with that name.
        throw new IllegalArgumentException("no property " + property.name() + " in " + bean.getClass());
    }

    /**
     * The values behind a null, which stands for "no restriction" in the combos.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] createArrayWithLeadingNull(T[] values) {
        // The array is created with the input's runtime component type, so the result is, for
        // example, an OrderDirection[] that callers can use as such. [ASC, DESC] becomes [null,
        // ASC, DESC].
        T[] result = (T[]) Array.newInstance(values.getClass().getComponentType(), values.length + 1);
        System.arraycopy(values, 0, result, 1, values.length);
        return result;
    }
}
