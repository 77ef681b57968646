/*
 * Looks up display text by key, first in an in-memory map. On a miss it reparses the JSON config
 * cached under "acache.copwriter_config", which replaces the map when non-empty. If the key is
 * still missing, it falls back to an app string resource with the same name, and an unknown key
 * yields "". In the result, every case variant of [br] becomes a newline.
 */
package com.belnevex.pro.hudongba.utils;

import com.alibaba.fastjson.JSON;
import com.belnevex.pro.hudongba.app.MainApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Description:获取文案工具类
 */

public class CopywriterUtil {
    public static Map<String, String> copywriterMap = new HashMap<>();

    public static String getCopywriter(String key) {
        String value = "";
        // A hit in the map skips the cache read and the parsing entirely.
        if (null != copywriterMap && copywriterMap.containsKey(key)) {
            value = copywriterMap.get(key);
        } else {
            String copywriterConfig = CacheHelper.getString(MainApplication.appContext, "acache.copwriter_config", "");
            if (!CommonUtils.isNullOrEmpty(copywriterConfig)) {
                // A non-empty config replaces the whole map, and this happens again on every miss.
                copywriterMap = JSON.parseObject(copywriterConfig, Map.class);
            }
            if (copywriterMap.containsKey(key)) {
                value = copywriterMap.get(key);
            } else {
                if (CommonUtils.isNullOrEmpty(value)) {
                    // getIdentifier returns 0 for an unknown name, which leaves the value as "".
                    int resId = MainApplication.appContext.getResources().getIdentifier(key, "string", MainApplication.appContext.getPackageName());
                    if (resId != 0) {
                        value = MainApplication.appContext.getResources().getString(resId);
                    }
                }
            }
        }

        // 文案中存在[br]|[Br]|[bR]|[BR]则分别转换为回车符号
        if (value.contains("[br]")) {
            // For example, "a[BR]b[br]c" becomes "a\nb\nc" after the four replacements.
            value = value.replace("[br]", "\n");
        }
        if (value.contains("[Br]")) {
            value = value.replace("[Br]", "\n");
        }
        if (value.contains("[bR]")) {
            value = value.replace("[bR]", "\n");
        }
        if (value.contains("[BR]")) {
            value = value.replace("[BR]", "\n");
        }

        return value;
    }
}
