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
        Method method;
        T t = null;
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            Field[] declaredFields = cls.getDeclaredFields();
            HashMap hashMap = new HashMap();
            for (Field field : declaredFields) {
                if (field.isAnnotationPresent(Expose.class) && field.isAnnotationPresent(SerializedName.class)) {
                    String value = ((SerializedName) field.getAnnotation(SerializedName.class)).value();
                    DebugLog.innerDebug("serialized name: " + value);
                    hashMap.put(value, field);
                }
            }
            fillSuperFields(cls, hashMap);
            t = (T) cls.newInstance();
            JSONObject jSONObject = new JSONObject(str);
            Iterator<String> keys = jSONObject.keys();
            while (true) {
                Field field2;
                String next;
                Class cls2;
                if (!keys.hasNext()) {
                    break;
                }
                next = keys.next().toString();
                if (!TextUtils.isEmpty(next) && hashMap.containsKey(next)) {
                    field2 = (Field) hashMap.get(next);
                    cls2 = field2.getType();
                    field2.setAccessible(true);
                    if (cls2.isAssignableFrom(ArrayList.class)) {
                        Type genericType = field2.getGenericType();
                        if (genericType != null && (genericType instanceof ParameterizedType)) {
                            Class elementClass = (Class) ((ParameterizedType) genericType).getActualTypeArguments()[0];
                            method = cls2.getDeclaredMethod("add", Object.class);
                            Object newInstance = new ArrayList();
                            JSONArray optJSONArray = jSONObject.optJSONArray(next);
                            for (int i = 0; optJSONArray != null && i < optJSONArray.length(); i++) {
                                if (elementClass.isPrimitive() || elementClass.getName().equals(String.class.getName())) {
                                    String optString = optJSONArray.optString(i);
                                    if (!TextUtils.isEmpty(optString)) {
                                        method.invoke(newInstance, optString);
                                    }
                                } else {
                                    Object fromJson = fromJson(optJSONArray.optString(i), elementClass);
                                    if (fromJson != null) {
                                        method.invoke(newInstance, fromJson);
                                    }
                                }
                            }
                            field2.set(t, newInstance);
                        }
                    } else {
                        try {
                            if (cls2.isPrimitive() || cls2.getName().equals(String.class.getName()) || (isSimpleType(cls2) && !cls2.isAssignableFrom(String.class))) {
                                field2.set(t, convertSimpleValue(jSONObject.get(next), cls2));
                            } else {
                                field2.set(t, fromJson(jSONObject.getString(next), cls2));
                            }
                        } catch (JSONException e) {
                            field2.set(t, null);
                        }
                    }
                }
            }
        } catch (InstantiationException e2) {
            DebugLog.logException(e2);
        } catch (IllegalAccessException e3) {
            DebugLog.logException(e3);
        } catch (NoSuchMethodException e4) {
            DebugLog.logException(e4);
        } catch (InvocationTargetException e5) {
            DebugLog.logException(e5);
        } catch (Throwable th) {
            // other failures return whatever was parsed so far
        }
        return t;
    }

    public static void fillSuperFields(Class<?> cls, HashMap<String, Field> hashMap) {
        Class cls2 = cls;
        while (cls2.getSuperclass() != Object.class) {
            for (Field field : cls2.getSuperclass().getDeclaredFields()) {
                if (field.isAnnotationPresent(Expose.class) && field.isAnnotationPresent(SerializedName.class)) {
                    String value = ((SerializedName) field.getAnnotation(SerializedName.class)).value();
                    DebugLog.innerDebug("serialized name: " + value);
                    hashMap.put(value, field);
                }
            }
            cls2 = cls2.getSuperclass();
        }
    }

    public static String toJson(Object obj) {
        if (obj == null) {
            return null;
        }
        if (isSimpleType(obj.getClass())) {
            return "" + obj;
        }
        if (obj.getClass().isAssignableFrom(ArrayList.class)) {
            try {
                return listToJson((ArrayList) obj).toString();
            } catch (JSONException e) {
                DebugLog.logException(e);
                return null;
            } catch (IllegalAccessException e2) {
                DebugLog.logException(e2);
                return null;
            }
        }
        try {
            return objectToJson(obj).toString();
        } catch (IllegalAccessException e3) {
            DebugLog.logException(e3);
            return null;
        } catch (JSONException e4) {
            DebugLog.logException(e4);
            return null;
        }
    }

    private static JSONObject objectToJson(Object obj) throws IllegalAccessException, JSONException {
        JSONObject jSONObject = new JSONObject();
        for (Map.Entry<String, Field> entry : collectFieldMap(obj.getClass()).entrySet()) {
            String str = entry.getKey();
            Field field = entry.getValue();
            field.setAccessible(true);
            if (field.getType().isAssignableFrom(ArrayList.class) && field.get(obj) != null) {
                jSONObject.put(str, listToJson((ArrayList) field.get(obj)));
            } else if (field.get(obj) == null || !isSimpleType(field.get(obj).getClass())) {
                if (field.get(obj) != null) {
                    jSONObject.put(str, objectToJson(field.get(obj)));
                } else {
                    jSONObject.put(str, "");
                }
            } else {
                jSONObject.put(str, field.get(obj));
            }
        }
        return jSONObject;
    }

    private static JSONArray listToJson(ArrayList arrayList) throws JSONException, IllegalAccessException {
        JSONArray jSONArray = new JSONArray();
        for (Object obj : arrayList) {
            if (isSimpleType(obj.getClass())) {
                jSONArray.put(obj);
            } else if (obj.getClass().isAssignableFrom(ArrayList.class)) {
                jSONArray.put(listToJson((ArrayList) obj));
            } else {
                jSONArray.put(objectToJson(obj));
            }
        }
        return jSONArray;
    }

    private static boolean isSimpleType(Class<?> cls) {
        return cls.isPrimitive() || cls.equals(Boolean.class) || cls.equals(Integer.class) || cls.equals(Character.class) || cls.equals(Byte.class) || cls.equals(Short.class) || cls.equals(Double.class) || cls.equals(Long.class) || cls.equals(Float.class) || cls.isAssignableFrom(String.class);
    }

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

    private static HashMap<String, Field> collectFieldMap(Class cls) {
        HashMap<String, Field> hashMap = new HashMap();
        Class<?> cls2 = cls;
        while (cls2 != Object.class) {
            for (Field field : cls2.getDeclaredFields()) {
                if (field.isAnnotationPresent(Expose.class) && field.isAnnotationPresent(SerializedName.class)) {
                    hashMap.put(((SerializedName) field.getAnnotation(SerializedName.class)).value(), field);
                }
            }
            cls2 = cls2.getSuperclass();
        }
        return hashMap;
    }
}
