/*
 * Treats null, whitespace-only text and an untrimmed "null" in any letter case as empty.
 */
package com.belnevex.pro.hudongba.utils;

/**
 * 判断字符串.
 */

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || "".equals(str.trim()) || "null".equals(str.toLowerCase());
    }
}
