/*
 * Wraps a CacheStore in typed static helpers that each take a context. Booleans and ints are
 * stored as their string form and parsed back on read, and serializable objects are read back
 * directly. A group of small values is kept together as one JSON object, stored encrypted under
 * the single key ACacheUtil.encryptedData. Every accessor that touches cacheStore calls initCache
 * first, so the shared static field is set from the given context before use and no separate setup
 * call is needed.
 */
package com.belnevex.pro.hudongba.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class CacheHelper {

    public static String HISTORY_ERROR_LOG_KEY = "acache.historyerrorlog";


    public static String RED_DATA_CACHE_KEY = "acache.redDataCacheNew";
    public static String RED_DATA_CACHE_TIMESTAMP_KEY = "acache.redDataCacheNewTimestamp";

    public static String VIP_RED_DATA_CACHE_TIMESTAMP_KEY = "acache.vipredDataCacheNewTimestamp";
    public static String VIP_DIALOG_RED_DATA_KEY = "acache.vipDialogRedData";

    public static String USER_AGREEMENT_CONFIG_KEY = "acache.hdb_config_user_agreement";
    public static String CLICK_USER_AGREEMENT_CONFIG_KEY = "acache.hdb_click_config_user_agreement";


    private static CacheStore cacheStore;

    /**
     * Runs at the start of each direct accessor, and each call overwrites the static field with
     * the instance obtained for the context passed in.
     */
    private static void initCache(Context context) {
        cacheStore = CacheStore.getInstance(context);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        initCache(context);
        cacheStore.putString(key, String.valueOf(value));
    }

    /**
     * A missing or empty value yields defValue. Any other stored text gives true only for "true"
     * in any letter case, so "1" or "yes" read as false.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        initCache(context);
        String value = cacheStore.getString(key);
        if (CommonUtils.isNullOrEmpty(value)) {
            return defValue;
        }
        return Boolean.valueOf(value);
    }

    public static void putInt(Context context, String key, int value) {
        initCache(context);
        cacheStore.putString(key, String.valueOf(value));
    }

    public static void putString(Context context, String key, String value) {
        initCache(context);
        cacheStore.putString(key, value);
    }

    /**
     * Only a null lookup falls back to defaultString. A stored empty string is returned as it is,
     * unlike in getBoolean.
     */
    public static String getString(Context context, String key, String defaultString) {
        initCache(context);
        String value = cacheStore.getString(key);
        if (value == null) {
            return defaultString;
        }
        return value;
    }


    public static void remove(Context context, String key) {
        initCache(context);
        cacheStore.remove(key);
    }


    /**
     * The cast to T is unchecked, so a stored object of another type is not caught here and fails
     * where the caller uses the result. An exception from getObject is printed, and null is
     * returned rather than the default.
     */
    public static <T extends Serializable> T getSerializable(Context context, String key, T defaultString) {
        initCache(context);
        try {
            Object object = cacheStore.getObject(key);
            if (object == null) {
                return defaultString;
            }
            return (T) object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 保存加密字符串，限制长度1024
     *
     * @param context 使用环境
     * @param key     关键字
     * @param value   值
     */
    public static void putEncryptedData(Context context, String key, Object value) {
        try {
            // The limit applies to the string form of value, so 1024 characters are accepted and
            // 1025 throw. That exception is caught below, so nothing is stored and the caller gets
            // no signal.
            String tempValue = value + "";
            if (tempValue.length() > 1024) {
                throw new Exception("数据过多，不适合保存到该文件");
            }
            String cache = getString(context, "ACacheUtil.encryptedData", "");
            JSONObject jsonObject;
            if (!CommonUtils.isNullOrEmpty(cache)) {
                jsonObject = JSON.parseObject(AesCrypto.decrypt("", cache));
            } else {
                jsonObject = JSON.parseObject("{}");
            }
            // Each call decrypts the whole JSON object, sets this one key, and re-encrypts and
            // saves it. An earlier entry with the same key is overwritten, and value is stored as
            // an object, not as its string form.
            jsonObject.put(key, value);
            putString(context, "ACacheUtil.encryptedData", AesCrypto.encrypt("", jsonObject.toJSONString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static <T extends Serializable> T getEncryptedData(Context context, String key, T defaultString) {
        try {
            String cache = getString(context, "ACacheUtil.encryptedData", "");
            JSONObject jsonObject;
            if (!CommonUtils.isNullOrEmpty(cache)) {
                jsonObject = JSON.parseObject(AesCrypto.decrypt("", cache));
            } else {
                jsonObject = JSON.parseObject("{}");
            }
            // Returns defaultString when nothing has been stored yet, when the key is absent, or
            // when decrypting or parsing fails.
            if (jsonObject.containsKey(key)) {
                return (T) jsonObject.get(key);
            } else {
                return defaultString;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return defaultString;
        }
    }
}
