/**
 * Helper of the Firebase Realtime Database stand-in (no Firebase class of its own): turns the
 * objects the app writes into tree nodes and snapshot values into the app's classes, by the rules
 * of Firebase's own mapper.
 * <p>
 * A class's properties are its public getters (getX / isX without parameters) and its public
 * fields, minus those marked {@link Exclude}; on reading, a setter or field of the same name is
 * filled. Numbers widen and narrow between int, long, float and double; other mismatches throw.
 * Keys with no property are logged unless the class has {@link IgnoreExtraProperties}.
 */
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * toNode recursively reduces any written value to nulls, Strings, Booleans, Longs, Doubles and
 * string-keyed maps of them, and fromJava walks a snapshot value back to the requested type,
 * recursing through the type arguments of Lists and Maps. Both rely on Bean, which is kept per
 * class in a shared cache and holds that class's getters, setters and fields. toNode serializes an
 * object by turning its property map into a node. fromJava builds a new instance through its
 * no-argument constructor and fills it through setters or fields.
 */
final class ClassMapper {

    private static final String TAG = "ClassMapper";
    private static final Map<Class<?>, Bean> beans = new ConcurrentHashMap<>();

    private ClassMapper() {
    }

    /**
     * Converts a value to a tree node: numbers become Long (whole) or Double, lists become maps
     * keyed "0", "1", ..., objects become maps of their properties, ServerValue.TIMESTAMP becomes
     * the current time, and null values and empty maps are left out.
     */
    @SuppressWarnings("unchecked")
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        } else if (value instanceof Integer || value instanceof Long) {
            return ((Number) value).longValue();
        } else if (value instanceof Float || value instanceof Double) {
            double number = ((Number) value).doubleValue();
            if (number == Math.floor(number) && number >= Long.MIN_VALUE && number <= Long.MAX_VALUE) {
                return (long) number;
            }
            return number;
        } else if (value instanceof Number) {
            throw new IllegalArgumentException(value.getClass().getSimpleName()
                    + "s are not supported, please use int or long");
        } else if (value instanceof Character) {
            throw new IllegalArgumentException("Characters are not supported, please use Strings");
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                // Here the placeholder becomes this device's clock at once. Firebase instead
                // stores the server's own time, so stored timestamps can differ from those a real
                // database would hold.
                return System.currentTimeMillis();
            }
            Map<String, Object> node = new HashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                }
                String key = Tree.checkKey((String) entry.getKey(), (String) entry.getKey());
                Object child = toNode(entry.getValue());
                if (child != null) {
                    node.put(key, child);
                }
            }
            return node.isEmpty() ? null : node;
        } else if (value instanceof List) {
            Map<String, Object> node = new HashMap<>();
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = toNode(list.get(i));
                if (child != null) {
                    node.put(String.valueOf(i), child);
                }
            }
            return node.isEmpty() ? null : node;
        } else if (value instanceof Collection) {
            throw new IllegalArgumentException("Serializing Collections is not supported, please use Lists instead");
        } else if (value.getClass().isArray()) {
            throw new IllegalArgumentException("Serializing Arrays is not supported, please use Lists instead");
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return toNode(bean(value.getClass()).properties(value));
    }

    /**
     * Converts a snapshot value (see Tree.toJava) to the given type.
     */
    @SuppressWarnings("unchecked")
    static <T> T fromJava(Object value, Type type) {
        if (value == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            return (T) fromJavaParameterized(value, (ParameterizedType) type);
        }
        if (!(type instanceof Class)) {
            throw new IllegalArgumentException("Type not supported: " + type);
        }
        Class<T> clazz = (Class<T>) type;
        if (clazz.isPrimitive() || Number.class.isAssignableFrom(clazz) || clazz == Boolean.class
                || clazz == Character.class) {
            return (T) toPrimitive(value, clazz);
        } else if (clazz == String.class) {
            if (!(value instanceof String)) {
                throw new IllegalArgumentException("Failed to convert value of type "
                        + value.getClass().getName() + " to String");
            }
            return (T) value;
        } else if (clazz.isArray()) {
            throw new IllegalArgumentException("Converting to Arrays is not supported, please use Lists instead");
        } else if (clazz.getTypeParameters().length > 0) {
            throw new IllegalArgumentException("Class " + clazz.getName()
                    + " has generic type parameters, please use GenericTypeIndicator instead");
        } else if (clazz == Object.class) {
            return (T) value;
        } else if (clazz.isEnum()) {
            return (T) Enum.valueOf((Class) clazz, (String) fromJava(value, String.class));
        }
        return (T) bean(clazz).create(expectMap(value));
    }

    private static Object fromJavaParameterized(Object value, ParameterizedType type) {
        Class<?> raw = (Class<?>) type.getRawType();
        Type[] arguments = type.getActualTypeArguments();
        if (List.class.isAssignableFrom(raw)) {
            if (!(value instanceof List)) {
                throw new IllegalArgumentException("Expected a List while deserializing, but got a "
                        + value.getClass());
            }
            List<Object> result = new ArrayList<>();
            for (Object item : (List<?>) value) {
                result.add(fromJava(item, arguments[0]));
            }
            return result;
        } else if (Map.class.isAssignableFrom(raw)) {
            if (!arguments[0].equals(String.class)) {
                throw new IllegalArgumentException("Only Maps with string keys are supported, but found Map with key type "
                        + arguments[0]);
            }
            HashMap<String, Object> result = new HashMap<>();
            for (Map.Entry<String, Object> entry : expectMap(value).entrySet()) {
                result.put(entry.getKey(), fromJava(entry.getValue(), arguments[1]));
            }
            return result;
        }
        throw new IllegalArgumentException("Type not supported: " + type);
    }

    /**
     * Children keyed 0, 1, ... arrive as a List (see Tree.toJava); where a map or an object is
     * expected they are turned back into a map by index.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> expectMap(Object value) {
        if (value instanceof List) {
            Map<String, Object> map = new HashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    map.put(String.valueOf(i), list.get(i));
                }
            }
            return map;
        }
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Can't convert object of type "
                    + value.getClass().getName() + " to a Map or an object");
        }
        return (Map<String, Object>) value;
    }

    private static Object toPrimitive(Object value, Class<?> clazz) {
        if (clazz == boolean.class || clazz == Boolean.class) {
            if (!(value instanceof Boolean)) {
                throw new IllegalArgumentException("Failed to convert value of type "
                        + value.getClass().getName() + " to boolean");
            }
            return value;
        }
        if (!(value instanceof Number)) {
            throw new IllegalArgumentException("Failed to convert a value of type "
                    + value.getClass().getName() + " to " + clazz.getSimpleName());
        }
        Number number = (Number) value;
        if (clazz == int.class || clazz == Integer.class) {
            if (number.doubleValue() < Integer.MIN_VALUE || number.doubleValue() > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("Numeric value out of 32-bit integer range: " + number
                        + ". Did you mean to use a long or double instead of an int?");
            }
            return number.intValue();
        } else if (clazz == long.class || clazz == Long.class) {
            return number.longValue();
        } else if (clazz == double.class || clazz == Double.class) {
            return number.doubleValue();
        } else if (clazz == float.class || clazz == Float.class) {
            return number.floatValue();
        } else if (clazz == Number.class) {
            return number;
        }
        throw new IllegalArgumentException("Deserializing to " + clazz.getSimpleName() + " is not supported");
    }

    private static Bean bean(Class<?> clazz) {
        Bean bean = beans.get(clazz);
        if (bean == null) {
            bean = new Bean(clazz);
            beans.put(clazz, bean);
        }
        return bean;
    }

    /**
     * The properties of one class: their getters, setters and fields.
     */
    private static final class Bean {
        private final Class<?> clazz;
        private final Constructor<?> constructor;
        private final boolean logExtraProperties;
        /* lower-case name -> name, so two names that differ only in case are caught */
        private final Map<String, String> names = new HashMap<>();
        private final Map<String, Method> getters = new HashMap<>();
        private final Map<String, Method> setters = new HashMap<>();
        private final Map<String, Field> fields = new HashMap<>();

        Bean(Class<?> clazz) {
            this.clazz = clazz;
            this.logExtraProperties = !clazz.isAnnotationPresent(IgnoreExtraProperties.class);
            Constructor<?> noArgs = null;
            try {
                noArgs = clazz.getDeclaredConstructor();
                noArgs.setAccessible(true);
            } catch (NoSuchMethodException e) {
                // reported when an object of this class has to be made
            }
            this.constructor = noArgs;

            for (Method method : clazz.getMethods()) {
                if (isGetter(method)) {
                    String name = propertyName(method.getName());
                    addName(name);
                    if (getters.put(name, method) != null) {
                        throw new IllegalStateException("Found conflicting getters for name: " + method.getName());
                    }
                }
            }
            for (Field field : clazz.getFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && !field.isAnnotationPresent(Exclude.class)) {
                    addName(field.getName());
                }
            }
            // Setters and fields of any visibility serve the properties found above.
            for (Class<?> current = clazz; current != null && current != Object.class; current = current.getSuperclass()) {
                for (Method method : current.getDeclaredMethods()) {
                    if (isSetter(method)) {
                        String name = propertyName(method.getName());
                        if (name.equals(names.get(name.toLowerCase())) && !setters.containsKey(name)) {
                            method.setAccessible(true);
                            setters.put(name, method);
                        }
                    }
                }
                for (Field field : current.getDeclaredFields()) {
                    String name = field.getName();
                    if (names.containsKey(name.toLowerCase()) && !fields.containsKey(name)) {
                        field.setAccessible(true);
                        fields.put(name, field);
                    }
                }
            }
            if (names.isEmpty()) {
                throw new IllegalArgumentException("No properties to serialize found on class " + clazz.getName());
            }
        }

        private void addName(String name) {
            String old = names.put(name.toLowerCase(), name);
            if (old != null && !old.equals(name)) {
                throw new IllegalStateException("Found two getters or fields with conflicting case sensitivity for property: "
                        + name.toLowerCase());
            }
        }

        /**
         * Getters inherited from the platform (such as Parcelable.getStability(), hidden from apps
         * on a device) are not properties.
         */
        private static boolean isGetter(Method method) {
            String name = method.getName();
            int modifiers = method.getModifiers();
            return (name.startsWith("get") || name.startsWith("is"))
                    && method.getDeclaringClass() != Object.class
                    && !method.getDeclaringClass().getName().startsWith("android.")
                    && Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers)
                    && method.getReturnType() != Void.TYPE
                    && method.getParameterTypes().length == 0
                    && !method.isAnnotationPresent(Exclude.class);
        }

        private static boolean isSetter(Method method) {
            return method.getName().startsWith("set")
                    && !Modifier.isStatic(method.getModifiers())
                    && method.getReturnType() == Void.TYPE
                    && method.getParameterTypes().length == 1
                    && !method.isAnnotationPresent(Exclude.class);
        }

        /**
         * getUserName -> userName, isURLValid -> urlValid.
         */
        private static String propertyName(String methodName) {
            String stripped = methodName.startsWith("is") ? methodName.substring(2) : methodName.substring(3);
            char[] chars = stripped.toCharArray();
            for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
                chars[i] = Character.toLowerCase(chars[i]);
            }
            return new String(chars);
        }

        Map<String, Object> properties(Object object) {
            Map<String, Object> result = new HashMap<>();
            try {
                for (String name : names.values()) {
                    Method getter = getters.get(name);
                    result.put(name, getter != null ? getter.invoke(object) : fields.get(name).get(object));
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
            return result;
        }

        Object create(Map<String, Object> values) {
            if (constructor == null) {
                throw new IllegalArgumentException("Class " + clazz.getName()
                        + " does not define a no-argument constructor.");
            }
            try {
                Object instance = constructor.newInstance();
                for (Map.Entry<String, Object> entry : values.entrySet()) {
                    String name = entry.getKey();
                    Method setter = setters.get(name);
                    Field field = fields.get(name);
                    if (setter != null) {
                        Object value = fromJava(entry.getValue(), setter.getGenericParameterTypes()[0]);
                        setter.invoke(instance, value);
                    } else if (field != null) {
                        Object value = fromJava(entry.getValue(), field.getGenericType());
                        field.set(instance, value);
                    } else if (logExtraProperties) {
                        Log.w(TAG, "No setter/field for " + name + " found on class " + clazz.getName());
                    }
                }
                return instance;
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
        }
    }
}
