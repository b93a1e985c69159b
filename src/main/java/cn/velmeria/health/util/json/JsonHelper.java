/*
 * Reads JSON into objects and writes objects back as JSON, using reflection over their JsonField
 * fields and walking each class up to, but not including, Object. toObject and toList go through
 * readObject and convert. convert picks a conversion from the declared type and recurses into
 * nested objects, arrays and lists. toJSONObject and toJSONArray go the other way through
 * toJsonValue, which recurses in the same way. No state is kept between calls. Read failures are
 * caught and turned into null, while write failures are rethrown unchecked.
 */
package cn.velmeria.health.util.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Maps JSON to objects and back by their {@link JsonField} fields (the class's and its
 * superclasses'). A key that is missing or null leaves the field as it is. Numbers given as text
 * are read as numbers; nested objects, lists and arrays are mapped by their element types.
 */
public class JsonHelper {

    /**
     * The object of the class (made with its no-argument constructor) with its fields read from
     * the JSON, or null when the JSON does not fit it.
     */
    public static <T> T toObject(JSONObject json, Class<T> clazz) {
        // A null input gives null before any instance is built.
        if (json == null) {
            return null;
        }
        try {
            return readObject(json, clazz);
        } catch (Exception e) {
            // Any failure becomes null, so a partly filled object is never returned. Causes
            // include a missing no-argument constructor, a bad nested value or unparsable number
            // text.
            e.printStackTrace();
            return null;
        }
    }

    /** Each element of the array as an object of the class; elements that do not fit are null. */
    public static <T> List<T> toList(JSONArray array, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            try {
                // No generic type is passed here, so a list class given as clazz gets its items as
                // raw JSON values. clazz.cast checks the converted result.
                list.add(clazz.cast(convert(item, clazz, null)));
            } catch (Exception e) {
                e.printStackTrace();
                // A failing element still takes its slot, so the list stays the same length as the
                // array and indexes keep matching.
                list.add(null);
            }
        }
        return list;
    }

    /** The object's {@link JsonField} fields as JSON; null fields are left out. */
    public static JSONObject toJSONObject(Object object) {
        JSONObject json = new JSONObject();
        if (object == null) {
            return json;
        }
        // Classes are visited from the runtime class upward, so each key is claimed by the first,
        // most derived, field that names it.
        Set<String> keys = new HashSet<>();
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                JsonField annotation = field.getAnnotation(JsonField.class);
                if (annotation == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                if (!keys.add(annotation.value())) {
                    // a subclass field of the same key wins
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = toJsonValue(field.get(object));
                    // A null field leaves the key out here. toJSONArray instead writes
                    // JSONObject.NULL so that element positions keep their meaning.
                    if (value != null) {
                        json.put(annotation.value(), value);
                    }
                } catch (IllegalAccessException | JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return json;
    }

    /** Each element of the list as JSON (objects by their {@link JsonField} fields). */
    public static JSONArray toJSONArray(Collection<?> list) {
        JSONArray array = new JSONArray();
        if (list == null) {
            return array;
        }
        for (Object item : list) {
            Object value = toJsonValue(item);
            // Null elements become JSONObject.NULL so the array lines up index for index with the
            // collection.
            array.put(value == null ? JSONObject.NULL : value);
        }
        return array;
    }

    /**
     * JSON-native values pass through as they are. A Character becomes a one-letter string and an
     * enum becomes its name(), which the name lookup in convert reads back. Anything else falls
     * through to toJSONObject, so an object without JsonField fields becomes {}.
     */
    private static Object toJsonValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        if (value instanceof Collection) {
            return toJSONArray((Collection<?>) value);
        }
        // Array.get boxes the elements of primitive arrays, so int[] {1,2} becomes [1,2].
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                Object item = toJsonValue(Array.get(value, i));
                array.put(item == null ? JSONObject.NULL : item);
            }
            return array;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return toJSONObject(value);
    }

    /**
     * Needs a no-argument constructor of any visibility. Unlike writing, no keys are tracked here,
     * so a subclass field and a superclass field with the same key are both set from it.
     */
    private static <T> T readObject(JSONObject json, Class<T> clazz) throws Exception {
        java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        T object = constructor.newInstance();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                JsonField annotation = field.getAnnotation(JsonField.class);
                if (annotation == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Object value = json.opt(annotation.value());
                // A missing or null key leaves the field at the value the constructor gave it.
                if (value == null || value == JSONObject.NULL) {
                    continue;
                }
                field.setAccessible(true);
                // The generic type is passed so that a List field can learn its element class.
                field.set(object, convert(value, field.getType(), field.getGenericType()));
            }
        }
        return object;
    }

    /** The JSON value as the given type (genericType gives a list's element type). */
    private static Object convert(Object value, Class<?> type, Type genericType) throws Exception {
        if (value == null || value == JSONObject.NULL) {
            // Reached for array and list elements, since readObject skips nulls. A primitive gets
            // zero by converting Integer 0, so int[] read from [1,null] is {1,0}, and boolean gets
            // false because 0 != 0 is false.
            return type.isPrimitive() ? convert(0, type, null) : null;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == int.class || type == Integer.class) {
            // Text is parsed as a double and then narrowed, so "3.7" gives 3 and blank text gives
            // 0.
            return value instanceof Number ? ((Number) value).intValue() : (int) parseNumber(value);
        }
        if (type == long.class || type == Long.class) {
            // Longs get their own parser so that exact integer text is read without going through
            // a double.
            return value instanceof Number ? ((Number) value).longValue() : parseLong(value);
        }
        if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : parseNumber(value);
        }
        if (type == float.class || type == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : (float) parseNumber(value);
        }
        if (type == short.class || type == Short.class) {
            return value instanceof Number ? ((Number) value).shortValue() : (short) parseNumber(value);
        }
        if (type == byte.class || type == Byte.class) {
            return value instanceof Number ? ((Number) value).byteValue() : (byte) parseNumber(value);
        }
        if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            if (value instanceof Number) {
                // Any nonzero number is true. Text is true only for "true" in any case or "1", so
                // "yes" gives false.
                return ((Number) value).intValue() != 0;
            }
            String text = value.toString().trim();
            return "true".equalsIgnoreCase(text) || "1".equals(text);
        }
        // Fields typed Object, JSONObject or JSONArray receive the raw JSON value without
        // conversion.
        if (type == JSONObject.class || type == JSONArray.class || type == Object.class) {
            return value;
        }
        if (type.isArray()) {
            // Text holding a JSON array, such as "[1,2]", is parsed. Other text throws
            // JSONException.
            JSONArray array = asArray(value);
            Class<?> elementType = type.getComponentType();
            Object result = Array.newInstance(elementType, array.length());
            for (int i = 0; i < array.length(); i++) {
                Array.set(result, i, convert(array.opt(i), elementType, null));
            }
            return result;
        }
        if (List.class.isAssignableFrom(type) || type == Collection.class) {
            JSONArray array = asArray(value);
            Class<?> elementType = Object.class;
            if (genericType instanceof ParameterizedType) {
                // Only the first type argument counts. For List<List<X>> the element class is the
                // raw List, so inner lists hold raw values. A wildcard or type variable leaves
                // Object.
                Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    elementType = (Class<?>) arg;
                } else if (arg instanceof ParameterizedType) {
                    elementType = (Class<?>) ((ParameterizedType) arg).getRawType();
                }
            }
            // The result is an ArrayList whatever list or collection type the field declares.
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.opt(i), elementType, null));
            }
            return list;
        }
        if (type.isEnum()) {
            // Matches the exact, case-sensitive constant name. An unknown name gives null.
            for (Object constant : type.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(value.toString())) {
                    return constant;
                }
            }
            return null;
        }
        // Any other type is read as a nested object. Text holding a JSON object is parsed first.
        JSONObject object = value instanceof JSONObject ? (JSONObject) value : new JSONObject(value.toString());
        return readObject(object, type);
    }

    private static JSONArray asArray(Object value) throws JSONException {
        return value instanceof JSONArray ? (JSONArray) value : new JSONArray(value.toString());
    }

    private static double parseNumber(Object value) {
        String text = value.toString().trim();
        // Blank text counts as zero. Other non-numeric text throws NumberFormatException, which
        // the read turns into null.
        return text.length() == 0 ? 0 : Double.parseDouble(text);
    }

    private static long parseLong(Object value) {
        String text = value.toString().trim();
        if (text.length() == 0) {
            return 0;
        }
        try {
            // Integral text is parsed exactly. Text such as "12.5" or "1e3" falls back to a double
            // and is truncated, giving 12 or 1000.
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return (long) Double.parseDouble(text);
        }
    }
}
