/*
 * Reflection-based reader that fills a new instance of a given class from a JSON object string.
 * Only fields that carry both Expose and SerializedName take part, keyed by the SerializedName
 * value, across the class and its superclasses. Lists are filled element by element, and nested
 * objects are bound by recursive calls. Any failure outside a single field read makes the whole
 * result null.
 */
package com.netease.yofun.support;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.yofun.external.Lgs;
import com.netease.yofun.network.annotation.Expose;
import com.netease.yofun.network.annotation.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBinder {
    /**
     * Returns null for an empty string or a null class. The class needs an accessible no-argument
     * constructor for newInstance, and the cast to T is not checked against clazz.
     */
    @Nullable
    public static <T> T fromJson(final String json, final Class<?> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        if (clazz == null) {
            return null;
        }
        T t;
        try {
            final Field[] fields = clazz.getDeclaredFields();
            final HashMap<String, Field> fieldMap = new HashMap<>();
            for (Field field : fields) {
                // Fields carrying only one of the two annotations are ignored.
                if (!field.isAnnotationPresent(Expose.class) || !field.isAnnotationPresent(SerializedName.class)) {
                    continue;
                }
                SerializedName annotation = field.getAnnotation(SerializedName.class);
                // Subclass fields are entered first and superclass fields afterwards, so a
                // superclass field with the same serialized name replaces the subclass one.
                fieldMap.put(annotation.value(), field);
            }


            //COLLECT super fields
            collectExposedFields(clazz, fieldMap);

            t = (T) clazz.newInstance();
            final JSONObject jsonObject = new JSONObject(json);
            final Iterator<?> iterator = jsonObject.keys();
            // JSON keys with no matching field are skipped, and fields whose key is absent keep
            // whatever the constructor gave them.
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                if (TextUtils.isEmpty(key) || !fieldMap.containsKey(key)) {
                    continue;
                }
                Field field = fieldMap.get(key);
                Class fieldType = field.getType();
                field.setAccessible(true);

                // True only for fields declared as ArrayList or a supertype such as List or
                // Collection; the field gets a new instance of its declared type, or an ArrayList
                // for an interface.
                if (fieldType.isAssignableFrom(ArrayList.class)) {
                    Type genericType = field.getGenericType();
                    if (genericType == null) {
                        continue;
                    }
                    // A raw List field without type arguments is not a ParameterizedType and is
                    // left unset.
                    if (genericType instanceof ParameterizedType) {
                        ParameterizedType pt = (ParameterizedType) genericType;
                        Class genericClazz = (Class) pt.getActualTypeArguments()[0];
                        Method method = fieldType.getDeclaredMethod("add", Object.class);
                        Object listInst = fieldType.isInterface() ? new ArrayList<>() : fieldType.newInstance();
                        JSONArray jsonArray = jsonObject.optJSONArray(key);
                        // A missing or non-array value makes jsonArray null, which leaves the list
                        // empty.
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            Object element;
                            // Primitive or String elements are stored as text and empty entries
                            // are dropped, so a List<String> from ["a","","b"] gets "a" and "b".
                            // Other element types are bound by a recursive call on each item's
                            // string form, and items that fail to bind are dropped.
                            if (genericClazz.isPrimitive() || genericClazz.getName().equals(String.class.getName())) {
                                final String text = jsonArray.optString(i);
                                if (TextUtils.isEmpty(text)) {
                                    continue;
                                }
                                element = text;
                            } else {
                                element = fromJson(jsonArray.optString(i), genericClazz);
                                if (element == null) {
                                    continue;
                                }
                            }
                            method.invoke(listInst, element);
                        }
                        field.set(t, listInst);
                    }
                } else {
                    // Only JSONException is handled per field; any reflective error reaches the
                    // outer catch and discards the whole object.
                    try {
                        // Boxed, float and String fields are read as their type; other primitive
                        // fields take the raw JSON value; other types are bound recursively from
                        // the value's string form.
                        Object typed = typedValue(jsonObject, key, fieldType);
                        // E.g. for a Long field with JSON 7, typedValue returns 7L; for an int
                        // field it returns null, so the raw Integer 7 from get is set; for an
                        // object field with {"id":1}, that text is bound recursively.
                        field.set(t, typed != null ? typed : fieldType.isPrimitive() || fieldType.getName().equals(String.class.getName()) ?
                                jsonObject.get(key) : fromJson(jsonObject.getString(key), fieldType));
                    } catch (JSONException e) {
                        field.set(t, null);
                    }
                }
            }
        } catch (Exception e) {
            // Errors such as malformed JSON or a missing no-argument constructor are logged here,
            // and null is returned instead of a partial object.
            t = null;
            Lgs.e(e);
        }
        return t;
    }

    /**
     * Boxed numeric, boolean, float and String types go to the matching JSONObject getter, which
     * coerces, e.g. "12" becomes 12 for Integer. Short and Byte narrow by cast, so 300 becomes
     * (byte) 44. All other types, and String when the value is JSON null, return null so the
     * caller falls back.
     */
    private static Object typedValue(JSONObject o, String key, Class<?> type) throws JSONException {
        if (type == Integer.class) return o.getInt(key);
        if (type == Long.class) return o.getLong(key);
        if (type == Double.class) return o.getDouble(key);
        if (type == Float.class || type == float.class) return (float) o.getDouble(key);
        if (type == Short.class) return (short) o.getInt(key);
        if (type == Byte.class) return (byte) o.getInt(key);
        if (type == Boolean.class) return o.getBoolean(key);
        if (type == String.class && !o.isNull(key)) return o.getString(key);
        return null;
    }

    /**
     * Walks the superclass chain upward, stopping before Object, and adds each level's annotated
     * fields to the same map.
     */
    private static void collectExposedFields(Class<?> clazz, HashMap<String, Field> fieldMap) {
        while (true) {
            clazz = clazz.getSuperclass();
            if (clazz == Object.class) {
                break;
            }
            for (Field field : clazz.getDeclaredFields()) {
                if (!field.isAnnotationPresent(Expose.class) || !field.isAnnotationPresent(SerializedName.class)) {
                    continue;
                }
                SerializedName annotation = field.getAnnotation(SerializedName.class);
                fieldMap.put(annotation.value(), field);
            }
        }
    }
}
