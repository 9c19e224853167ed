/* Stand-in for Firebase Realtime Database's DataSnapshot: an unchanging view of one node of the
 * in-memory tree, with Firebase's mapping of stored values onto Java classes. */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return node != null;
    }

    /** A HashMap for a node, Long/Double/String/Boolean for a leaf, null when absent. */
    public Object getValue() {
        // A node always comes back as a HashMap here; Firebase returns a List instead when the
        // node's keys are array indexes, such as 0, 1 and 2.
        return convert(node, Object.class);
    }

    /** Maps the value onto the class: a node through its no-argument constructor, then setX
     *  setters or fields; numbers and text are converted to what the target type needs. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(node, valueType);
    }

    public DataSnapshot child(String path) {
        Object n = node;
        String last = key;
        for (String k : FirebaseDatabase.normalize(path).split("/")) {
            if (k.isEmpty()) continue;
            n = n instanceof Map ? ((Map<?, ?>) n).get(k) : null;
            last = k;
        }
        return new DataSnapshot(last, n);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    /** The children in key order (none for a leaf or an absent node). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + getValue() + " }";
    }

    // ---- mapping --------------------------------------------------------------------------

    /** The property a public getter (getX / isX, no parameters, not @Exclude) stands for. */
    static String getterProperty(Method m) {
        if (m.getParameterTypes().length != 0 || m.getReturnType() == void.class
                || m.getDeclaringClass() == Object.class || Modifier.isStatic(m.getModifiers())
                || m.isAnnotationPresent(Exclude.class)) return null;
        String name = property(m.getName(), "get");
        return name != null ? name : property(m.getName(), "is");
    }

    private static String property(String methodName, String prefix) {
        if (!methodName.startsWith(prefix) || methodName.length() == prefix.length()) return null;
        String rest = methodName.substring(prefix.length());
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    private static Object convert(Object v, Type type) {
        if (v == null) return null;
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        Class<?> c = (Class<?>) (args != null ? ((ParameterizedType) type).getRawType() : type instanceof Class ? type : Object.class);
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            if (c == Object.class || Map.class.isAssignableFrom(c)) {
                Map<String, Object> out = new HashMap<>();
                for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), convert(e.getValue(), args != null ? args[1] : Object.class));
                return out;
            }
            if (Collection.class.isAssignableFrom(c)) {
                List<Object> out = new ArrayList<>();
                for (Object o : m.values()) out.add(convert(o, args != null ? args[0] : Object.class));
                return out;
            }
            if (c != String.class && !c.isPrimitive() && !Number.class.isAssignableFrom(c) && c != Boolean.class) {
                return toBean(m, c);
            }
        } else if (c == Object.class || c.isInstance(v)) {
            return v;
        } else if (c == String.class && v instanceof Number) {
            return v.toString();
        } else if (v instanceof Number) {
            Number n = (Number) v;
            if (c == long.class || c == Long.class) return n.longValue();
            if (c == int.class || c == Integer.class) return n.intValue();
            if (c == double.class || c == Double.class) return n.doubleValue();
            if (c == float.class || c == Float.class) return n.floatValue();
            if (c == short.class || c == Short.class) return n.shortValue();
        } else if (c == boolean.class && v instanceof Boolean) {
            return v;
        } else if (c.isEnum() && v instanceof String) {
            for (Object constant : c.getEnumConstants()) if (((Enum<?>) constant).name().equals(v)) return constant;
        }
        // Failures throw IllegalArgumentException here, and IllegalArgumentException or
        // RuntimeException in toBean, where Firebase throws DatabaseException, so a catch for
        // DatabaseException will not see them.
        throw new IllegalArgumentException("Failed to convert a value of type " + v.getClass().getName() + " to " + c.getName());
    }

    private static Object toBean(Map<?, ?> m, Class<?> c) {
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> e : m.entrySet()) {
                String name = (String) e.getKey();
                Method setter = null;
                for (Method x : c.getMethods()) {
                    if (x.getParameterTypes().length == 1 && name.equals(property(x.getName(), "set"))
                            && !Modifier.isStatic(x.getModifiers()) && !x.isAnnotationPresent(Exclude.class)) setter = x;
                }
                Field field = setter == null ? field(c, name) : null;
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                } else if (field != null) {
                    field.setAccessible(true);
                    field.set(bean, convert(e.getValue(), field.getGenericType()));
                } // else: no such property on the class; Firebase ignores it too
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Class " + c.getName() + " does not define a no-argument constructor", e);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not map a value onto " + c.getName(), e);
        }
    }

    /** A public field of that name, or a non-public one whose property has a public getter. */
    private static Field field(Class<?> c, String name) {
        boolean hasGetter = false;
        for (Method m : c.getMethods()) hasGetter |= name.equals(getterProperty(m));
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers()) && !f.isAnnotationPresent(Exclude.class)
                        && (Modifier.isPublic(f.getModifiers()) || hasGetter)) return f;
            }
        }
        return null;
    }
}
