// Small working replacement of the maker's library: a model element whose bean properties can be
// read and written by name (getter/setter reflection; subclasses may override).
package io.toro.coder.core.databind.model;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class PropertyObservable extends Model {

    public Object getPropertyValue(String property) {
        return getBeanProperty(this, property);
    }

    public void setPropertyValue(String property, Object value) {
        setBeanProperty(this, property, value);
    }

    public static Object getBeanProperty(Object bean, String property) {
        return invoke(bean, descriptor(bean, property).getReadMethod(), property);
    }

    public static void setBeanProperty(Object bean, String property, Object value) {
        invoke(bean, descriptor(bean, property).getWriteMethod(), property, value);
    }

    private static PropertyDescriptor descriptor(Object bean, String property) {
        try {
            for (PropertyDescriptor d : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
                if (d.getName().equals(property)) {
                    return d;
                }
            }
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(e);
        }
        throw new IllegalArgumentException("No property '" + property + "' on " + bean.getClass().getName());
    }

    private static Object invoke(Object bean, Method method, String property, Object... args) {
        if (method == null) {
            throw new IllegalArgumentException("Property '" + property + "' is not accessible on " + bean.getClass().getName());
        }
        try {
            method.setAccessible(true);
            return method.invoke(bean, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        }
    }
}
