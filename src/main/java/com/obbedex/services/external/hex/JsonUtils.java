/*
 * Converts between org.json values and plain Java objects by reflection. fromJson parses text, and
 * fromJsonObject builds a bean through its no-argument constructor and fills each bound field
 * through convert, which recurses into lists, arrays, maps and nested beans. toJsonValue works the
 * other way, passing scalars through and writing beans field by field. fieldsOf sets the field
 * order, and bindingOf decides each field's JSON key and whether the field is read, written or
 * both.
 */
package com.obbedex.services.external.hex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps JSON to objects and back by reflection. Only fields carrying a key annotation (JsonField,
 * or one of the same shape: String value()) or an option annotation (SerializeOption, or one of
 * the same shape: boolean serialize()/deserialize()) take part; superclass fields come first.
 */
public class JsonUtils {

    /** Returns null when the text is not a JSON object or the class cannot be built. */
    public static <T> T fromJson(String json, Class<T> cls) {
        // Null text or a null class gives null without logging; malformed JSON, a missing
        // constructor or a failed field set are logged and also give null.
        if (json == null || cls == null) {
            return null;
        }
        try {
            return cls.cast(fromJsonObject(new JSONObject(json), cls));
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    public static <T> T fromJsonObject(JSONObject json, Class<T> cls) throws ReflectiveOperationException {
        // Needs a no-argument constructor of any visibility; a non-static inner class has none and
        // fails here.
        java.lang.reflect.Constructor<T> ctor = cls.getDeclaredConstructor();
        ctor.setAccessible(true);
        T bean = ctor.newInstance();
        for (Field field : fieldsOf(cls)) {
            Binding binding = bindingOf(field);
            // Keys absent from the JSON or set to null are skipped, so those fields keep whatever
            // the constructor gave them.
            if (binding == null || !binding.deserialize || !json.has(binding.name) || json.isNull(binding.name)) {
                continue;
            }
            Object value = convert(json.opt(binding.name), field.getType(), field.getGenericType());
            // A primitive field is left alone when conversion gives null, so "abc" for an int
            // field keeps 0, while a reference field is set to null.
            if (value != null || !field.getType().isPrimitive()) {
                field.setAccessible(true);
                field.set(bean, value);
            }
        }
        return bean;
    }

    /** Returns "" when the object cannot be written. */
    public static String toJson(Object obj) {
        try {
            Object json = toJsonValue(obj);
            // A null object becomes JSONObject.NULL and is written as the text null; only a thrown
            // exception gives the empty result.
            return json == null ? "" : json.toString();
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
    }

    public static Object toJsonValue(Object obj) throws JSONException, IllegalAccessException {
        if (obj == null) {
            return JSONObject.NULL;
        }
        // JSON-native values pass through unchanged; Character values and enums are written as
        // their toString text.
        if (obj instanceof String || obj instanceof Number || obj instanceof Boolean
                || obj instanceof JSONObject || obj instanceof JSONArray) {
            return obj;
        }
        if (obj instanceof Character || obj instanceof Enum) {
            return obj.toString();
        }
        if (obj instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
                json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            }
            return json;
        }
        if (obj instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) obj) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        if (obj.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(obj); i++) {
                array.put(toJsonValue(Array.get(obj, i)));
            }
            return array;
        }
        JSONObject json = new JSONObject();
        for (Field field : fieldsOf(obj.getClass())) {
            Binding binding = bindingOf(field);
            if (binding == null || !binding.serialize) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(obj);
            // Null bean fields are omitted, whereas null map values and collection items become
            // JSON null.
            if (value != null) {
                json.put(binding.name, toJsonValue(value));
            }
        }
        return json;
    }

    private static Object convert(Object value, Class<?> type, Type genericType) throws ReflectiveOperationException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            // Any JSON scalar becomes its text, so the number 5 becomes "5".
            return value instanceof String ? value : value.toString();
        }
        if (type == int.class || type == Integer.class) {
            // Numbers are narrowed with the Number methods, so 3.9 into an int gives 3; strings go
            // through parseNumber.
            return value instanceof Number ? ((Number) value).intValue() : parseNumber(value, Integer.class);
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : parseNumber(value, Long.class);
        }
        if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : parseNumber(value, Double.class);
        }
        if (type == float.class || type == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : parseNumber(value, Float.class);
        }
        if (type == short.class || type == Short.class) {
            return value instanceof Number ? ((Number) value).shortValue() : parseNumber(value, Short.class);
        }
        if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            if (value instanceof Number) {
                return ((Number) value).intValue() != 0;
            }
            String text = value.toString();
            // Text counts as true only for true in any letter case or for 1; a number is true when
            // its int value is not zero.
            return "true".equalsIgnoreCase(text) || "1".equals(text);
        }
        // Checked after the scalar types, so a field typed Object, JSONObject or JSONArray gets
        // the raw org.json value.
        if (type == Object.class || type.isInstance(value)) {
            return value;
        }
        if (type.isEnum()) {
            for (Object constant : type.getEnumConstants()) {
                // Enum constants are matched by exact name; an unknown name gives null.
                if (((Enum<?>) constant).name().equals(value.toString())) {
                    return constant;
                }
            }
            return null;
        }
        if (List.class.isAssignableFrom(type) || type.isArray()) {
            if (!(value instanceof JSONArray)) {
                return null;
            }
            JSONArray array = (JSONArray) value;
            // The element class comes from the array type or the first type argument, so
            // ArrayList<Gift> gives Gift and each JSON object in the array is built into a Gift. A
            // raw List gives Object, so its items stay raw org.json values. Only one level of
            // generics is kept: List<List<String>> yields inner lists of raw items.
            Class<?> itemClass = type.isArray() ? type.getComponentType() : typeArgument(genericType, 0);
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.opt(i), itemClass, itemClass));
            }
            if (type.isArray()) {
                Object result = Array.newInstance(itemClass, list.size());
                for (int i = 0; i < list.size(); i++) {
                    Array.set(result, i, list.get(i));
                }
                return result;
            }
            return list;
        }
        if (Map.class.isAssignableFrom(type)) {
            if (!(value instanceof JSONObject)) {
                return null;
            }
            JSONObject json = (JSONObject) value;
            Class<?> valueClass = typeArgument(genericType, 1);
            // A field declared as Map, AbstractMap or HashMap gets a HashMap; any other map type
            // gets a LinkedHashMap, which keeps the order in which the keys are iterated.
            Map<String, Object> map = type.isAssignableFrom(HashMap.class) ? new HashMap<>() : new LinkedHashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Map keys stay strings; only the values are converted, using the second type
                // argument.
                map.put(key, convert(json.opt(key), valueClass, valueClass));
            }
            return map;
        }
        // Any other type is treated as a nested bean when the JSON holds an object, and otherwise
        // becomes null.
        if (value instanceof JSONObject) {
            return fromJsonObject((JSONObject) value, type);
        }
        return null;
    }

    private static Object parseNumber(Object value, Class<?> boxed) {
        try {
            Method valueOf = boxed.getMethod("valueOf", String.class);
            // Trims before parsing, so " 42" reads as 42; a parse failure arrives wrapped as a
            // reflective exception and gives null.
            return valueOf.invoke(null, value.toString().trim());
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static Class<?> typeArgument(Type genericType, int index) {
        if (genericType instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) genericType).getActualTypeArguments();
            if (args.length > index) {
                Type arg = args[index];
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
                if (arg instanceof ParameterizedType) {
                    return (Class<?>) ((ParameterizedType) arg).getRawType();
                }
            }
        }
        // Wildcard and type-variable arguments, and a missing or raw generic type, fall back to
        // Object.class.
        return Object.class;
    }

    private static List<Field> fieldsOf(Class<?> cls) {
        List<Class<?>> chain = new ArrayList<>();
        // Collects the class chain up to Object and inserts each class at the front, so the root
        // superclass's fields come first and the subclass's come last.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        List<Field> fields = new ArrayList<>();
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Static, transient and compiler-made fields never take part, whatever annotations
                // they carry.
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** Key and flags of a field, or null when it carries neither a key nor an option annotation. */
    private static Binding bindingOf(Field field) {
        Binding binding = null;
        // Only runtime-retained annotations are seen here; later annotations on the same field
        // overwrite values set by earlier ones.
        for (Annotation annotation : field.getAnnotations()) {
            try {
                if (annotation instanceof JsonField) {
                    // A binding starts with the field's own name, which stays as the key when only
                    // an option annotation is present.
                    binding = binding == null ? new Binding(field.getName()) : binding;
                    binding.name = ((JsonField) annotation).value();
                } else if (annotation instanceof SerializeOption) {
                    binding = binding == null ? new Binding(field.getName()) : binding;
                    binding.serialize = ((SerializeOption) annotation).serialize();
                    binding.deserialize = ((SerializeOption) annotation).deserialize();
                } else {
                    Class<? extends Annotation> type = annotation.annotationType();
                    Method serialize = findMethod(type, "serialize", boolean.class);
                    Method deserialize = findMethod(type, "deserialize", boolean.class);
                    Method value = findMethod(type, "value", String.class);
                    // A foreign annotation counts as an option when it has both boolean methods,
                    // and as a key only when value() is its sole member, so annotations with extra
                    // members are not taken as keys.
                    if (serialize != null && deserialize != null) {
                        binding = binding == null ? new Binding(field.getName()) : binding;
                        binding.serialize = (Boolean) serialize.invoke(annotation);
                        binding.deserialize = (Boolean) deserialize.invoke(annotation);
                    } else if (value != null && type.getDeclaredMethods().length == 1) {
                        binding = binding == null ? new Binding(field.getName()) : binding;
                        binding.name = (String) value.invoke(annotation);
                    }
                }
            } catch (ReflectiveOperationException e) {
                // A failing annotation is logged and skipped, and the field's other annotations
                // still apply.
                Logger.logException(e);
            }
        }
        return binding;
    }

    private static Method findMethod(Class<?> type, String name, Class<?> returnType) {
        try {
            // Looks only at methods declared on the annotation type itself and requires the return
            // type to match exactly.
            Method method = type.getDeclaredMethod(name);
            return method.getReturnType() == returnType ? method : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static class Binding {
        String name;
        /**
         * Both directions default to on, so a key annotation alone makes the field both read and
         * written.
         */
        boolean serialize = true;
        boolean deserialize = true;

        Binding(String name) {
            this.name = name;
        }
    }
}
