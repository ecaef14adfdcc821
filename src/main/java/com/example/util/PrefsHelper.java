/*
 * Wraps one private SharedPreferences file for the app. It offers typed put and get, keyed by the
 * runtime class of the value or default, plus Java-serialized objects stored as Base64 strings and
 * a full clear. Every write uses commit, so it has finished when the method returns. clearAppData
 * relies on clearPrefs removing every key in this file.
 */
package com.example.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 本地数据存储-封装数据
 */

public class PrefsHelper {
    /**
     * Every method opens this same file, so typed values and serialized objects share one key
     * namespace.
     */
    private static final String PREFS_NAME = "share_date";

    /**
     * The value's simple class name picks the typed setter. A type outside the five listed, such
     * as Double, stores nothing but still commits, and a null value throws before any write.
     */
    public static void putValue(Context context, String key, Object value) {
        // 一个工具类支持传递多种数据类型的数据保存
        String type = value.getClass().getSimpleName();
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if ("String".equals(type)) {
            editor.putString(key, (String) value);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) value);
        }
        editor.commit();
    }

    /**
     * The default's class decides which getter runs: a default of 0 reads an int and "" reads a
     * String. Reading a key stored under another type throws ClassCastException, and an
     * unsupported default type returns null without reading.
     */
    public static Object getValue(Context context, String key, Object defaultObject) {
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ("String".equals(type)) {
            return settings.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            return settings.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return settings.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return settings.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return settings.getLong(key, (Long) defaultObject);
        }
        return null;
    }

    // 对象序列化后以Base64字符串保存
    public static void putObject(Context context, String key, Object object) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream so = null;
        try {
            so = new ObjectOutputStream(bo);
            so.writeObject(object);
            byte[] b = bo.toByteArray();
            // The object must be Serializable; otherwise writeObject throws, the IOException is
            // printed and the key is left unchanged.
            String objectVal = new String(Base64.encode(b, Base64.DEFAULT));
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, objectVal);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bo != null) bo.close();
                if (so != null) so.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the key is absent or its bytes can't be read back as an object. The cast
     * is unchecked, so a stored object of another class fails only where the caller uses the
     * result as T.
     */
    public static <T> T getObject(Context context, String key, Class<T> clazz) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        T obj = null;
        if (settings.contains(key)) {
            String objectVal = settings.getString(key, null);
            // Reverses the Base64.DEFAULT encoding that putObject applied.
            byte[] buffer = Base64.decode(objectVal, Base64.DEFAULT);
            ByteArrayInputStream bai = new ByteArrayInputStream(buffer);
            ObjectInputStream oi = null;
            try {
                oi = new ObjectInputStream(bai);
                obj = (T) oi.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bai != null) bai.close();
                    if (oi != null) oi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return obj;
    }

    /**
     * 清除本地数据
     */
    public static void clearPrefs(Context context) {
        // Clears every key, typed and serialized alike, and commits synchronously.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit().clear().commit();
    }

}
