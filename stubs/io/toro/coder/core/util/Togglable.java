// Small working replacement of the maker's library: a listener proxy that forwards calls to its
// delegate only while switched on.
package io.toro.coder.core.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class Togglable<T> {
    private final T listener;
    private volatile boolean toggle = true;

    private Togglable(Class<T> type, T delegate) {
        this.listener = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> invoke(proxy, delegate, method, args)));
    }

    public static <T> Togglable<T> create(Class<T> type, T delegate) {
        return new Togglable<>(type, delegate);
    }

    /** The same proxy instance on every call, so it can be added and removed. */
    public T getListener() {
        return listener;
    }

    public void setToggle(boolean toggle) {
        this.toggle = toggle;
    }

    private Object invoke(Object proxy, T delegate, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                return "Togglable(" + delegate + ")";
            }
        }
        if (!toggle) {
            return null;
        }
        try {
            return method.invoke(delegate, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
