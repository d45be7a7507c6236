// Stand-in for Firebase Realtime Database's object mapping (not served): objects to plain Java types and back.
// A class's properties are its public getters (getName -> name, getIsSelected -> isSelected, isDone -> done) and
// public fields (not @Exclude); they are read through a setter or a field of that name (a field's name may differ in
// case from the property), and a no-argument constructor is needed.
package com.google.firebase.database.core.utilities.encoding;

import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.Exclude;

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
import java.util.Locale;
import java.util.Map;

public class CustomClassMapper {

    public static Object convertToPlainJavaTypes(Object object) {
        if (object == null || object instanceof String || object instanceof Boolean) {
            return object;
        }
        if (object instanceof Number) {
            if (object instanceof Short || object instanceof Byte) {
                throw new DatabaseException("Numbers of type " + object.getClass().getSimpleName() + " are not supported, please use an int, long, float or double");
            }
            return object instanceof Float ? (Object) ((Float) object).doubleValue() : object;
        }
        if (object instanceof Character) {
            throw new DatabaseException("Characters are not supported, please use Strings");
        }
        if (object instanceof Map) {
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                result.put((String) entry.getKey(), convertToPlainJavaTypes(entry.getValue()));
            }
            return result;
        }
        if (object instanceof Collection) {
            if (!(object instanceof List)) {
                throw new DatabaseException("Serializing Collections is not supported, please use Lists instead");
            }
            List<Object> result = new ArrayList<>();
            for (Object item : (List<?>) object) {
                result.add(convertToPlainJavaTypes(item));
            }
            return result;
        }
        if (object.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        }
        if (object instanceof Enum) {
            return ((Enum<?>) object).name();
        }
        BeanMapper mapper = new BeanMapper(object.getClass());
        Map<String, Object> result = new HashMap<>();
        try {
            for (String property : mapper.properties.values()) {
                Object value = mapper.getters.containsKey(property) ? mapper.getters.get(property).invoke(object) : mapper.fields.get(property).get(object);
                result.put(property, convertToPlainJavaTypes(value));
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException(e.toString(), e);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <T> T convertToCustomClass(Object object, Class<T> clazz) {
        return (T) deserialize(object, clazz);
    }

    private static Object deserialize(Object object, Type type) {
        if (object == null) {
            return null;
        }
        if (type instanceof ParameterizedType && Map.class.isAssignableFrom((Class<?>) ((ParameterizedType) type).getRawType())) {
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<?, ?> entry : expectMap(object, type).entrySet()) {
                result.put((String) entry.getKey(), deserialize(entry.getValue(), ((ParameterizedType) type).getActualTypeArguments()[1]));
            }
            return result;
        }
        if (!(type instanceof Class)) {
            throw new DatabaseException("Type " + type + " is not supported here");
        }
        Class<?> clazz = (Class<?>) type;
        if (clazz == Integer.class || clazz == int.class || clazz == Long.class || clazz == long.class
                || clazz == Double.class || clazz == double.class || clazz == Float.class || clazz == float.class) {
            if (!(object instanceof Number)) {
                throw new DatabaseException("Failed to convert value of type " + object.getClass().getName() + " to " + clazz.getSimpleName());
            }
            Number number = (Number) object;
            if (clazz == Integer.class || clazz == int.class) {
                if (number.doubleValue() < Integer.MIN_VALUE || number.doubleValue() > Integer.MAX_VALUE) {
                    throw new DatabaseException("Numeric value out of 32-bit integer range: " + number + ". Did you mean to use a long or double instead of an int?");
                }
                return number.intValue();
            }
            if (clazz == Long.class || clazz == long.class) {
                return number.longValue();
            }
            return clazz == Double.class || clazz == double.class ? (Object) number.doubleValue() : (Object) number.floatValue();
        }
        if (clazz == Boolean.class || clazz == boolean.class || clazz == String.class) {
            if (!(clazz == String.class ? object instanceof String : object instanceof Boolean)) {
                throw new DatabaseException("Failed to convert value of type " + object.getClass().getName() + " to " + (clazz == String.class ? "String" : "boolean"));
            }
            return object;
        }
        if (clazz.isPrimitive() || clazz == Short.class || clazz == Byte.class || clazz == Character.class) {
            throw new DatabaseException("Deserializing values to " + clazz.getSimpleName() + " is not supported");
        }
        if (clazz.isArray()) {
            throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        }
        if (clazz.getTypeParameters().length > 0) {
            throw new DatabaseException("Class " + clazz.getName() + " has generic type parameters, please use GenericTypeIndicator instead");
        }
        if (clazz == Object.class) {
            return object;
        }
        if (clazz.isEnum()) {
            return enumValue(clazz, object);
        }
        return deserializeBean(expectMap(object, clazz), clazz);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class clazz, Object object) {
        if (!(object instanceof String)) {
            throw new DatabaseException("Expected a String while deserializing to enum " + clazz + " but got a " + object.getClass());
        }
        return Enum.valueOf(clazz, (String) object);
    }

    private static Map<?, ?> expectMap(Object object, Type type) {
        if (!(object instanceof Map)) {
            throw new DatabaseException("Can't convert object of type " + object.getClass().getName() + " to type " + type);
        }
        return (Map<?, ?>) object;
    }

    private static Object deserializeBean(Map<?, ?> values, Class<?> clazz) {
        BeanMapper mapper = new BeanMapper(clazz);
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object instance = constructor.newInstance();
            for (Map.Entry<?, ?> entry : values.entrySet()) {
                String property = (String) entry.getKey();
                if (mapper.setters.containsKey(property)) {
                    Method setter = mapper.setters.get(property);
                    setter.invoke(instance, deserialize(entry.getValue(), setter.getGenericParameterTypes()[0]));
                } else if (mapper.fields.containsKey(property)) {
                    Field field = mapper.fields.get(property);
                    field.set(instance, deserialize(entry.getValue(), field.getGenericType()));
                }
            }
            return instance;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + clazz.getName() + " does not define a no-argument constructor. If you are using ProGuard, make sure these constructors are not stripped.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException(e.toString(), e);
        }
    }

    /** The properties of a class (lower-cased name -> name) and the getters, setters and fields that carry them. */
    private static class BeanMapper {

        final Map<String, String> properties = new HashMap<>();
        final Map<String, Method> getters = new HashMap<>();
        final Map<String, Method> setters = new HashMap<>();
        final Map<String, Field> fields = new HashMap<>();

        BeanMapper(Class<?> clazz) {
            for (Method method : clazz.getMethods()) {
                if ((method.getName().startsWith("get") || method.getName().startsWith("is")) && method.getDeclaringClass() != Object.class
                        && !Modifier.isStatic(method.getModifiers()) && method.getReturnType() != Void.TYPE && method.getParameterTypes().length == 0
                        && !method.isAnnotationPresent(Exclude.class)) {
                    String property = propertyName(method.getName());
                    addProperty(property);
                    method.setAccessible(true);
                    getters.put(property, method);
                }
            }
            for (Field field : clazz.getFields()) {
                if (field.getDeclaringClass() != Object.class && !Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())
                        && !field.isAnnotationPresent(Exclude.class)) {
                    addProperty(field.getName());
                }
            }
            // Setters and fields of any visibility may carry a known property; a subclass's come first.
            for (Class<?> current = clazz; current != null && current != Object.class; current = current.getSuperclass()) {
                for (Method method : current.getDeclaredMethods()) {
                    if (method.getName().startsWith("set") && !Modifier.isStatic(method.getModifiers())
                            && method.getReturnType() == Void.TYPE && method.getParameterTypes().length == 1 && !method.isAnnotationPresent(Exclude.class)) {
                        String property = propertyName(method.getName());
                        if (property.equals(properties.get(property.toLowerCase(Locale.US))) && !setters.containsKey(property)) {
                            method.setAccessible(true);
                            setters.put(property, method);
                        }
                    }
                }
                for (Field field : current.getDeclaredFields()) {
                    if (properties.containsKey(field.getName().toLowerCase(Locale.US)) && !fields.containsKey(field.getName())) {
                        field.setAccessible(true);
                        fields.put(field.getName(), field);
                    }
                }
            }
            if (properties.isEmpty()) {
                throw new DatabaseException("No properties to serialize found on class " + clazz.getName());
            }
        }

        private void addProperty(String property) {
            String old = properties.put(property.toLowerCase(Locale.US), property);
            if (old != null && !property.equals(old)) {
                throw new DatabaseException("Found two getters or fields with conflicting case sensitivity for property: " + property.toLowerCase(Locale.US));
            }
        }

        /** getName -> name, getIsSelected -> isSelected, getURL -> url, isDone -> done, setName -> name. */
        private static String propertyName(String methodName) {
            String prefix = methodName.startsWith("is") ? "is" : methodName.substring(0, 3);
            char[] chars = methodName.substring(prefix.length()).toCharArray();
            for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
                chars[i] = Character.toLowerCase(chars[i]);
            }
            return new String(chars);
        }
    }
}
