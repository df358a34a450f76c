/*
 * Keeps a list of objects of one type in a single encrypted file, with save and load by key. Each
 * save reads and decrypts the whole file, deserializes the list, replaces or appends the object,
 * then serializes, encrypts and rewrites the file. Subclasses supply the path and the rules for
 * matching, replacing and finding entries.
 */
package com.obbedex.services.data.cache;

import android.content.Context;

import com.obbedex.services.data.util.CipherProvider;
import com.obbedex.services.data.util.ObjectSerializer;
import com.obbedex.services.util.DebugLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 加密文件数据缓存层
 *
 * @param <T>
 */
public abstract class AbstractStore<T> {

    private Context context;

    public AbstractStore(Context context) {
        this.context = context;
    }

    protected abstract void init();

    /**
     * save ignores the return value and writes back the list it passed in, so changes must be made
     * to that list in place.
     */
    protected abstract boolean upsert(T obj, ArrayList<T> persistanceObj);

    protected abstract T findByKey(String key, ArrayList<T> persistanceObjs);

    protected abstract boolean contains(T obj, ArrayList<T> persistanceObjs);

    protected abstract String getPath();



    /**
     * 加密字节数组
     *
     * @param input
     */
    public byte[] encrypt(byte[] input) {
        return CipherProvider.encrypt(input, CipherProvider.getKey(context));
    }

    /**
     * 解密字节数组
     *
     * @param input
     */
    public byte[] decrypt(byte[] input) {
        return CipherProvider.decrypt(input, CipherProvider.getKey(context));
    }

    /**
     * 保存一条数据
     *
     * @param obj
     */
    public void save(T obj) {
        byte[] readBytes = readBytes();
        ArrayList<T> persistanceObjs;
        // A missing, empty or unreadable file starts a fresh list. If deserializing yields null,
        // the list also starts empty, and the write below then replaces the file with only this
        // object.
        if (readBytes == null || readBytes.length == 0) {
            persistanceObjs = new ArrayList<T>();
        } else {
            persistanceObjs = (ArrayList<T>) ObjectSerializer.deserialize(readBytes);
        }
        if (persistanceObjs == null) {
            persistanceObjs = new ArrayList<T>();
        }
        // contains decides between replacing and appending. In the uid-keyed stores a negative uid
        // never matches, so such objects are appended on every save.
        if (contains(obj, persistanceObjs)) {
            upsert(obj, persistanceObjs);
        } else {
            persistanceObjs.add(obj);
        }
        writeBytes(ObjectSerializer.serialize(persistanceObjs));
    }

    /**
     * 加载数据
     */
    public T load(String key) {
        byte[] readBytes = readBytes();
        if (readBytes == null || readBytes.length == 0) {
            return null;
        } else {
            ArrayList<T> persistanceObjs = (ArrayList<T>) ObjectSerializer.deserialize(readBytes);
            if (persistanceObjs == null || persistanceObjs.isEmpty()) {
                return null;
            }
            return findByKey(key, persistanceObjs);
        }// end else
    }

    /**
     * 读取文件字节
     *
     * @return 返回存在的文件字节数组，不存在返回null
     */
    private byte[] readBytes() {
        // Only a regular file with a positive length is read; any other case, or an IOException,
        // returns null. The bytes are decrypted before they are returned.
        File file = new File(getPath());
        if (file.isFile() && file.exists()) {
            long len = file.length();
            if (len > 0) {
                byte[] input = null;
                try {
                    BufferedInputStream reader = new BufferedInputStream(
                            new FileInputStream(file));
                    input = new byte[(int) len];
                    while (reader.read(input) != -1) ;
                    reader.close();
                    return decrypt(input);
                } catch (IOException exception) {
                    DebugLog.logException(exception);
                }

                return null;
            }
        }

        return null;
    }

    /**
     * 将对象集合写入文件
     *
     * @return
     */
    private boolean writeBytes(byte[] plainBytes) {
        // The whole encrypted list overwrites the file, since a FileOutputStream opened by path
        // truncates it. true means the write finished; false means an IOException was logged.
        byte[] bytes = encrypt(plainBytes);
        try {
            final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(getPath()));
            for (int i = 0; i < bytes.length - 1; i++) {
                bufferedOutputStream.write(bytes[i]);
            }
            bufferedOutputStream.write(bytes[bytes.length - 1]);
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            return true;
        } catch (IOException exception) {
            DebugLog.logException(exception);
        }
        return false;
    }
}
