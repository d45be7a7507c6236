// Part of the stand-in for Firebase Realtime Database (not served): turns what the app writes into the tree's values
// (String, Boolean, Integer, Long, Double and maps of them) and the tree's maps back into the app's model classes.
// A model is written as its public fields and the values of its public getters (getToken -> token, isSeen -> seen);
// it is read through its no-argument constructor, each key of the map going into its own field of that name, if any
// (the models hold text and long values only).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

final class ModelMapper {

    private ModelMapper() {
    }

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Integer
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        Map<String, Object> tree = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("The stand-in database keys children by text, not by " + entry.getKey());
                }
                tree.put((String) entry.getKey(), toTree(entry.getValue()));
            }
            return tree;
        }
        Class<?> type = value.getClass();
        // Lists and other java types are refused here, while Firebase stores a List as children
        // keyed 0, 1, 2.
        if (type.isArray() || type.getName().startsWith("java.")) {
            throw new DatabaseException("The stand-in database does not store a " + type.getName());
        }
        try {
            for (Field field : type.getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    tree.put(field.getName(), toTree(field.get(value)));
                }
            }
            for (Method method : type.getMethods()) {
                String property = getterProperty(method);
                if (property != null) {
                    tree.put(property, toTree(method.invoke(value)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not read the " + type.getSimpleName() + " to store it", e);
        }
        return tree;
    }

    /** The value as the given type: a tree value as it is, or a model filled from a map; null stays null. */
    static <T> T toModel(Object value, Class<T> type) {
        @SuppressWarnings("unchecked")
        T result = (T) convert(value, type, type.getSimpleName());
        return result;
    }

    /** getToken -> "token", isSeen -> "seen"; null for a method that is not a getter. */
    private static String getterProperty(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class
                || method.getParameterTypes().length != 0 || method.getReturnType() == void.class) {
            return null;
        }
        String name = method.getName();
        int start = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : -1;
        if (start < 0 || name.length() == start) {
            return null;
        }
        return Character.toLowerCase(name.charAt(start)) + name.substring(start + 1);
    }

    /** The app's models hold text and whole numbers (long) only, and are read from maps. */
    private static Object convert(Object value, Class<?> type, String where) {
        if (value == null || (type == String.class && value instanceof String)) {
            return value;
        }
        // Only String and long or Long fields are read here, and any other field type ends in the
        // mismatch error, while Firebase also reads ints, doubles, booleans, lists and more.
        if ((type == long.class || type == Long.class) && value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Map && !type.isPrimitive() && !type.getName().startsWith("java.")) {
            return fill((Map<?, ?>) value, type);
        }
        throw mismatch(value, type, where);
    }

    private static Object fill(Map<?, ?> values, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object model = constructor.newInstance();
            for (Map.Entry<?, ?> entry : values.entrySet()) {
                // Sets the class's own declared field directly, private ones too, ignoring setters
                // and inherited fields, where Firebase fills a model through its setters and
                // public fields.
                Field field = field(type, (String) entry.getKey());
                if (field != null && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(model, convert(entry.getValue(), field.getType(), type.getSimpleName() + "." + field.getName()));
                }
            }
            return model;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException(type.getName() + " needs a constructor without arguments to be read from the stand-in database");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not fill a " + type.getSimpleName() + " from the stand-in database", e);
        }
    }

    /** The model's own field of that name, whatever its visibility; null if there is none. */
    private static Field field(Class<?> type, String name) {
        try {
            return type.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static DatabaseException mismatch(Object value, Class<?> type, String where) {
        return new DatabaseException(where + ": the stand-in database holds a " + value.getClass().getSimpleName()
                + " here, which is not a " + type.getSimpleName());
    }
}
