/*
 * Singleton store that keeps each key's value in its own file, written as UTF-8 text and read back
 * as a string or as a Java-serialised object. putString, getString, getObject and remove all find
 * the file through getFile.
 */
package com.belnevex.pro.hudongba.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;

/**
 * 键值文件缓存：每个key一个文件，放在应用缓存目录的ACache下
 */
public class CacheStore {

    private static CacheStore instance;
    private final File cacheDir;

    private CacheStore(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static synchronized CacheStore getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps an Activity out of this static field.
            instance = new CacheStore(new File(context.getApplicationContext().getCacheDir(), "ACache"));
        }
        return instance;
    }

    private File getFile(String key) {
        // Files are named by hashCode, so distinct keys with equal hashes share a file: "Aa" and
        // "BB" both hash to 2112.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    public void putString(String key, String value) {
        // 清除缓存后目录可能已被删除
        cacheDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(getFile(key))) {
            // A null value is written as the text "null", so getString then returns "null" rather
            // than null.
            out.write(String.valueOf(value).getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getString(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                // read may return fewer bytes than asked, so the loop continues until the buffer
                // is full or the stream ends.
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Object getObject(String key) throws Exception {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        // Only a stream written by Java serialisation reads back; a file from putString makes the
        // ObjectInputStream constructor throw, and the exception goes to the caller.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        }
    }

    public void remove(String key) {
        getFile(key).delete();
    }
}
