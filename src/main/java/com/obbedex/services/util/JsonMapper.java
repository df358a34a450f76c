/*
 * Maps between JSON text and plain objects by reflection, using only fields that carry both Expose
 * and SerializedName, keyed by the SerializedName value and collected from the class and its
 * superclasses. fromJson creates the target with its no-argument constructor and fills the
 * matching keys, recursing for nested objects and list elements. toJson walks the same fields and
 * builds a JSONObject or JSONArray. A JSONException on one field only nulls that field; other
 * failures end parsing, while toJson returns null on reflection or JSON errors.
 */
package com.obbedex.services.util;

import android.text.TextUtils;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapper {
    // Only fields carrying both @Expose and @SerializedName are mapped.
    public static <T> T fromJson(String str, Class<?> cls) {
        T t = null;
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            Field[] declaredFields = cls.getDeclaredFields();
            HashMap<String, Field> fieldMap = new HashMap<>();
            for (Field field : declaredFields) {
                if (field.isAnnotationPresent(Expose.class) && field.isAnnotationPresent(SerializedName.class)) {
                    String value = field.getAnnotation(SerializedName.class).value();
                    DebugLog.innerDebug("serialized name: " + value);
                    fieldMap.put(value, field);
                }
            }
            // Superclass fields are added after the class's own, so when both use the same
            // serialized name, the superclass field replaces the subclass one.
            fillSuperFields(cls, fieldMap);
            // Needs an accessible no-argument constructor; otherwise the caught exception leaves t
            // null and null is returned.
            t = (T) cls.newInstance();
            JSONObject jsonObject = new JSONObject(str);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // JSON keys with no mapped field are ignored, and fields with no key keep their
                // constructor values.
                if (!TextUtils.isEmpty(key) && fieldMap.containsKey(key)) {
                    Field field = fieldMap.get(key);
                    Class fieldType = field.getType();
                    field.setAccessible(true);
                    // True for fields typed ArrayList or any supertype of it, such as List or
                    // Object; a raw type has no ParameterizedType, so the field is left unset.
                    if (fieldType.isAssignableFrom(ArrayList.class)) {
                        Type genericType = field.getGenericType();
                        if (genericType != null && (genericType instanceof ParameterizedType)) {
                            Class elementClass = (Class) ((ParameterizedType) genericType).getActualTypeArguments()[0];
                            Method add = fieldType.getDeclaredMethod("add", Object.class);
                            Object list = new ArrayList();
                            JSONArray jsonArray = jsonObject.optJSONArray(key);
                            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                // String elements are taken as their text, and empty ones are
                                // skipped, e.g. ["a","","b"] gives [a, b]. Other element types are
                                // parsed recursively from each element's text, and nulls from that
                                // parse are dropped.
                                if (elementClass.isPrimitive() || elementClass.getName().equals(String.class.getName())) {
                                    String element = jsonArray.optString(i);
                                    if (!TextUtils.isEmpty(element)) {
                                        add.invoke(list, element);
                                    }
                                } else {
                                    Object element = fromJson(jsonArray.optString(i), elementClass);
                                    if (element != null) {
                                        add.invoke(list, element);
                                    }
                                }
                            }
                            field.set(t, list);
                        }
                    } else {
                        try {
                            // Primitives, String and the boxed simple types go through
                            // convertSimpleValue; any other type, including supertypes of String
                            // such as CharSequence, is parsed recursively from the value's string
                            // text.
                            if (fieldType.isPrimitive() || fieldType.getName().equals(String.class.getName()) || (isSimpleType(fieldType) && !fieldType.isAssignableFrom(String.class))) {
                                field.set(t, convertSimpleValue(jsonObject.get(key), fieldType));
                            } else {
                                field.set(t, fromJson(jsonObject.getString(key), fieldType));
                            }
                        } catch (JSONException e) {
                            // A JSONException while reading this one value leaves the field null,
                            // and parsing goes on with the next key.
                            field.set(t, null);
                        }
                    }
                }
            }
        } catch (InstantiationException e) {
            DebugLog.logException(e);
        } catch (IllegalAccessException e) {
            DebugLog.logException(e);
        } catch (NoSuchMethodException e) {
            DebugLog.logException(e);
        } catch (InvocationTargetException e) {
            DebugLog.logException(e);
        } catch (Throwable th) {
            // other failures return whatever was parsed so far
        }
        return t;
    }

    public static void fillSuperFields(Class<?> cls, HashMap<String, Field> fieldMap) {
        Class current = cls;
        // Starts at the superclass, so cls's own fields are never added here, and stops once the
        // next superclass is Object; fromJson collects cls's fields itself.
        while (current.getSuperclass() != Object.class) {
            for (Field field : current.getSuperclass().getDeclaredFields()) {
                if (field.isAnnotationPresent(Expose.class) && field.isAnnotationPresent(SerializedName.class)) {
                    String value = field.getAnnotation(SerializedName.class).value();
                    DebugLog.innerDebug("serialized name: " + value);
                    fieldMap.put(value, field);
                }
            }
            current = current.getSuperclass();
        }
    }

    public static String toJson(Object obj) {
        if (obj == null) {
            return null;
        }
        // Simple values are returned as plain text without JSON quoting, e.g. 5 gives 5 and the
        // string ab gives ab.
        if (isSimpleType(obj.getClass())) {
            return "" + obj;
        }
        // True only when the runtime class is ArrayList or a supertype of it, so a subclass of
        // ArrayList is serialized as an object instead.
        if (obj.getClass().isAssignableFrom(ArrayList.class)) {
            try {
                return listToJson((ArrayList) obj).toString();
            } catch (JSONException e) {
                DebugLog.logException(e);
                return null;
            } catch (IllegalAccessException e) {
                DebugLog.logException(e);
                return null;
            }
        }
        try {
            return objectToJson(obj).toString();
        } catch (IllegalAccessException e) {
            DebugLog.logException(e);
            return null;
        } catch (JSONException e) {
            DebugLog.logException(e);
            return null;
        }
    }

    private static JSONObject objectToJson(Object obj) throws IllegalAccessException, JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Field> entry : collectFieldMap(obj.getClass()).entrySet()) {
            String name = entry.getKey();
            Field field = entry.getValue();
            field.setAccessible(true);
            // Non-null list-typed fields become arrays, null fields become an empty string,
            // non-simple values become nested objects, and simple values are stored as they are.
            if (field.getType().isAssignableFrom(ArrayList.class) && field.get(obj) != null) {
                json.put(name, listToJson((ArrayList) field.get(obj)));
            } else if (field.get(obj) == null || !isSimpleType(field.get(obj).getClass())) {
                if (field.get(obj) != null) {
                    json.put(name, objectToJson(field.get(obj)));
                } else {
                    json.put(name, "");
                }
            } else {
                json.put(name, field.get(obj));
            }
        }
        return json;
    }

    /**
     * Elements are written by runtime class: simple values as they are, ArrayList elements as
     * nested arrays, and anything else as an object through objectToJson.
     */
    private static JSONArray listToJson(ArrayList arrayList) throws JSONException, IllegalAccessException {
        JSONArray json = new JSONArray();
        for (Object obj : arrayList) {
            if (isSimpleType(obj.getClass())) {
                json.put(obj);
            } else if (obj.getClass().isAssignableFrom(ArrayList.class)) {
                json.put(listToJson((ArrayList) obj));
            } else {
                json.put(objectToJson(obj));
            }
        }
        return json;
    }

    private static boolean isSimpleType(Class<?> cls) {
        // isAssignableFrom(String.class) also matches supertypes of String such as CharSequence
        // and Object, which is why fromJson adds its own String check before treating a type as
        // simple.
        return cls.isPrimitive() || cls.equals(Boolean.class) || cls.equals(Integer.class) || cls.equals(Character.class) || cls.equals(Byte.class) || cls.equals(Short.class) || cls.equals(Double.class) || cls.equals(Long.class) || cls.equals(Float.class) || cls.isAssignableFrom(String.class);
    }

    /**
     * Example: a JSON number 3.7 for an int field becomes 3 through intValue, and 42 for a String
     * field becomes "42". JSONObject.NULL becomes null, and non-number values for number types are
     * returned unchanged.
     */
    private static Object convertSimpleValue(Object value, Class<?> type) {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == float.class || type == Float.class) return number.floatValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == short.class || type == Short.class) return number.shortValue();
            if (type == byte.class || type == Byte.class) return number.byteValue();
        }
        return value;
    }

    /**
     * Unlike fillSuperFields, this includes cls itself; superclass entries are put later, so a
     * superclass field wins when names collide, as in fromJson.
     */
    private static HashMap<String, Field> collectFieldMap(Class cls) {
        HashMap<String, Field> fieldMap = new HashMap<>();
        Class<?> current = cls;
        while (current != Object.class) {
            for (Field field : current.getDeclaredFields()) {
                if (field.isAnnotationPresent(Expose.class) && field.isAnnotationPresent(SerializedName.class)) {
                    fieldMap.put(field.getAnnotation(SerializedName.class).value(), field);
                }
            }
            current = current.getSuperclass();
        }
        return fieldMap;
    }
}
