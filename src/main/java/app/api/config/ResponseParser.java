/*
 * Turns a decoded response object into a BaseEntity or a ResultErrorEntity. Only fields whose keys
 * are present are set, so absent ones keep the entity's defaults. Reading a clientId also updates
 * ApiConfig.clientId and its cached copy, which request signing later reads. BaseRequest uses the
 * legacy pair and JsonRequest uses the other pair; the two error parsers differ only in where
 * errorContext comes from.
 */
package app.api.config;

import app.api.service.entity.BaseEntity;
import app.api.service.entity.ResultErrorEntity;

import com.belnevex.pro.hudongba.app.MainApplication;
import com.belnevex.pro.hudongba.utils.CacheHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    /**
     * 解析基础数据
     */
    public BaseEntity parseBaseEntity (JSONObject responseObject) throws JSONException {
        BaseEntity baseEntity = new BaseEntity();
        if (responseObject.has("state")) {
            baseEntity.state = responseObject.getInt("state");
        }
        if (responseObject.has("result")) {
            baseEntity.result = responseObject.getString("result");
        }
        if (responseObject.has("serverTime")) {
            baseEntity.serverTime = responseObject.getString("serverTime");
        }
        if (responseObject.has("user_state")) {
            baseEntity.userState = responseObject.getString("user_state");
        }

        // uniqueID comes from the top-level clientId key, not from the result payload.
        if (responseObject.has("clientId")) {
            baseEntity.uniqueID = responseObject.getString("clientId");
            ApiConfig.clientId = baseEntity.uniqueID;
            // The cache is written only when the stored value differs, so a repeated identical id
            // costs one read and no write.
            if (!CacheHelper.getString(MainApplication.appContext, "clientId", "").equals(baseEntity.uniqueID)) {
                CacheHelper.putString(MainApplication.appContext, "clientId", baseEntity.uniqueID);
            }
        }
        return baseEntity;
    }

    /**
     * 解析错误信息
     */
    public ResultErrorEntity parseErrorEntity(JSONObject responseObject) throws JSONException {
        ResultErrorEntity errorEntity = new ResultErrorEntity();
        if (responseObject.has("error")) {
            // The error value is fetched as a string and parsed again, so it may arrive either as
            // a nested object or as JSON-encoded text. Any other text throws JSONException to the
            // caller.
            JSONObject errorObject = new JSONObject(responseObject.getString("error"));

            if (errorObject.has("code")) {
                errorEntity.errorCode = errorObject.getString("code");
            }

            if (errorObject.has("errorDescribe")) {
                errorEntity.errorDescribe = errorObject.getString("errorDescribe");
            }

            if (errorObject.has("errorContext")) {
                errorEntity.errorContext = errorObject.getString("errorContext");
            }

            // serverTime is read only when an error object exists.
            if (responseObject.has("serverTime")) {
                errorEntity.serverTime = responseObject.getString("serverTime");
            }
        } else {
            // Without an error key, only errorContext is set; errorCode and errorDescribe keep
            // their defaults.
            errorEntity.errorContext = "";
        }
        return errorEntity;
    }

    /**
     * 解析基础数据
     */
    public BaseEntity parseBaseEntityLegacy(JSONObject responseObject) throws JSONException {
        // Same steps and the same clientId side effects as parseBaseEntity.
        BaseEntity baseEntity = new BaseEntity();
        if (responseObject.has("state")) {
            baseEntity.state = responseObject.getInt("state");
        }
        if (responseObject.has("result")) {
            baseEntity.result = responseObject.getString("result");
        }
        if (responseObject.has("serverTime")) {
            baseEntity.serverTime = responseObject.getString("serverTime");
        }
        if (responseObject.has("user_state")) {
            baseEntity.userState = responseObject.getString("user_state");
        }

        if (responseObject.has("clientId")) {
            baseEntity.uniqueID = responseObject.getString("clientId");
            ApiConfig.clientId = baseEntity.uniqueID;
            if (!CacheHelper.getString(MainApplication.appContext, "clientId", "").equals(baseEntity.uniqueID)) {
                CacheHelper.putString(MainApplication.appContext, "clientId", baseEntity.uniqueID);
            }
        }
        return baseEntity;
    }

    /**
     * 解析错误信息，错误描述同时作为错误上下文
     */
    public ResultErrorEntity parseErrorEntityLegacy(JSONObject responseObject) throws JSONException {
        // Unlike parseErrorEntity, this ignores any errorContext key inside the error object.
        ResultErrorEntity errorEntity = new ResultErrorEntity();
        if (responseObject.has("error")) {
            JSONObject errorObject = new JSONObject(responseObject.getString("error"));

            if (errorObject.has("code")) {
                errorEntity.errorCode = errorObject.getString("code");
            }

            if (errorObject.has("errorDescribe")) {
                errorEntity.errorDescribe = errorObject.getString("errorDescribe");
                // The context mirrors the description, so both carry the same text whenever
                // errorDescribe is present.
                errorEntity.errorContext = errorObject.getString("errorDescribe");
            }

            if (responseObject.has("serverTime")) {
                errorEntity.serverTime = responseObject.getString("serverTime");
            }
        } else {
            errorEntity.errorContext = "";
        }
        return errorEntity;
    }
}
