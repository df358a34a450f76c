/*
 * Round-trips a Serializable through Java serialization. Every object reachable from it must be
 * Serializable too. deserialize returns Object, and the caller does the cast.
 */
package com.obbedex.services.data.util;

import com.obbedex.services.util.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java序列化与字节数组互转，失败或输入为null时返回null
 */
public class ObjectSerializer {

    public static byte[] serialize(Serializable object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // writeObject accepts null, so serialize(null) returns bytes that deserialize turns
            // back into null.
            oos.writeObject(object);
            // Closing flushes the stream's buffer, and reading bos before this could miss buffered
            // bytes.
            oos.close();
            return bos.toByteArray();
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }

    public static Object deserialize(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Object object = ois.readObject();
            ois.close();
            return object;
        } catch (Exception e) {
            // A missing class, a changed class id or corrupt bytes all end up here, logged and
            // returned as null.
            DebugLog.logException(e);
            return null;
        }
    }
}
