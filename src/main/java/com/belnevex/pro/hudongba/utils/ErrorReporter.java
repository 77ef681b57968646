/*
 * Builds JSON error records and batches them in a cache before uploading. reportError records a
 * thrown exception's stack trace, and reportApiError records a server error code and description.
 * Both add the user id, the user agent and the formatted current time, then pass the record to
 * saveErrorLog, which appends it to a JSON array kept as a string in CacheHelper. parseApiName and
 * stackTraceToString supply the text fields.
 */
package com.belnevex.pro.hudongba.utils;

import android.text.TextUtils;

import app.api.config.ApiConfig;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.request2.ErrorLogRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belnevex.pro.hudongba.app.MainApplication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

/**
 * 异常处理.
 */
public class ErrorReporter {

    /**
     * 异常上报
     */
    public static void reportError(String apiName, Throwable t) {
        if (TextUtils.equals(apiName, "9")) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", AppStore.getUserId());
        jsonObject.put("agent", ApiConfig.userAgent());
        jsonObject.put("time", CommonUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        JSONObject faultObject = new JSONObject();
        faultObject.put("apiName", apiName);
        faultObject.put("exception", stackTraceToString(t));
        jsonObject.put("fault", faultObject);
        saveErrorLog(jsonObject);
    }

    /**
     * Reads, appends and writes back one cached string. An empty cache starts a new array, and a
     * null result from parsing drops the record. Any exception from parsing or caching is only
     * printed.
     */
    private static void saveErrorLog(JSONObject jsonObject) {
        try {
            String historyLog = CacheHelper.getString(MainApplication.appContext, CacheHelper.HISTORY_ERROR_LOG_KEY, "");
            JSONArray jsonArray = new JSONArray();
            if (!CommonUtils.isNullOrEmpty(historyLog)) {
                jsonArray = JSON.parseArray(historyLog);
            }
            if (jsonArray != null) {
                jsonArray.add(jsonObject);
                // From 100 entries on, the whole array is uploaded and the cache is emptied.
                if (jsonArray.size() >= 100) {
                    // The cache is emptied before the upload starts, so records reported after
                    // this point begin a fresh array.
                    CacheHelper.putString(MainApplication.appContext, CacheHelper.HISTORY_ERROR_LOG_KEY, "");
                    ErrorLogRequest request = new ErrorLogRequest();
                    request.uploadLogs(jsonArray.toJSONString());
                } else {
                    CacheHelper.putString(MainApplication.appContext, CacheHelper.HISTORY_ERROR_LOG_KEY, jsonArray.toJSONString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接口错误上报
     */
    public static void reportApiError(String apiName, ResultErrorEntity result) {
        if (TextUtils.equals(apiName, "9")) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", AppStore.getUserId());
        jsonObject.put("agent", ApiConfig.userAgent());
        jsonObject.put("time", CommonUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        JSONObject errorObject = new JSONObject();
        errorObject.put("apiName", apiName);
        // Context and description are joined with "~-~", so a null part appears as the text null.
        // The error code goes at the top level of the record, beside uid, not inside the error
        // object.
        errorObject.put("desc", result.errorContext + "~-~" + result.errorDescribe);
        jsonObject.put("code", result.errorCode);
        jsonObject.put("error", errorObject);
        saveErrorLog(jsonObject);
    }

    /**
     * API地址转API名称
     */
    public static String parseApiName(String url, Map<String, String> queryParams) {
        if (CommonUtils.isNullOrEmpty(url)) {
            return "";
        } else if (queryParams != null && queryParams.containsKey("method")) {
            return queryParams.get("method");
        } else {
            // Without a "method" parameter, the name is the text after the last colon, cut at the
            // last "?". For example, "svc:getUser?id=1" gives "getUser". A url with no colon
            // starts at index 0, because lastIndexOf returns -1.
            if (url.contains("?")) {
                return url.substring(url.lastIndexOf(":") + 1, url.lastIndexOf("?"));
            } else {
                return url.substring(url.lastIndexOf(":") + 1);
            }
        }
    }

    public static String stackTraceToString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        // Prints the full trace, including causes, into a string; a null throwable yields an empty
        // string.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        pw.close();
        return sw.toString();
    }
}
