/*
 * Provides plain JSON response handling for NetRequest. dispatch reads the stored body, treats
 * state 0 as success and state 1 as failure, and sends the parsed entities to whatever listener
 * was given to setListener. Unlike BaseRequest, it installs no listener of its own and uses the
 * non-legacy ResponseParser methods, so errorContext comes from the error object.
 */
package app.api.service.request;

import android.annotation.SuppressLint;

import app.api.config.ResponseParser;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.ResultErrorEntity;

import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.ErrorReporter;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求接口默认是json返回参数
 *
 */
@SuppressLint("HandlerLeak")
public class JsonRequest<T> extends NetRequest<T> {

    /**
     * 请求回调派发
     *
     * @param msg 消息类型
     */
    @Override
    public void dispatch(int msg) {
        // Any exception thrown while handling a message, including one thrown by a listener, is
        // caught below and turned into another callback.
        try {
            switch (msg) {
                case MSG_START:
                    if (listener != null) {
                        listener.onStart();
                    }
                    break;
                case MSG_SUCCESS:
                    if (listener != null) {
                        String responseStr = getResponse().toString();
                        // An empty body becomes an error whose description is the body text and
                        // whose context is empty.
                        if (CommonUtils.isNullOrEmpty(responseStr)) {
                            if (listener != null) {
                                listener.onError(buildErrorEntity("", responseStr));
                            }
                            break;
                        }
                        JSONObject responseObject = new JSONObject(responseStr);
                        // A body without a state key is also an error, with the whole response as
                        // its description.
                        if (responseObject.has("state")) {
                            int stat = responseObject.getInt("state");
                            BaseEntity baseEntity;
                            ResultErrorEntity errorEntity;
                            ResponseParser responseParser = new ResponseParser();
                            switch (stat) {
                                case 0:
                                    //成功返回
                                    baseEntity = responseParser.parseBaseEntity(responseObject);
                                    listener.onSuccess(baseEntity);
                                    break;
                                case 1:
                                    //失败返回
                                    errorEntity = responseParser.parseErrorEntity(responseObject);
                                    listener.onError(errorEntity);
                                    // The failure is reported after the listener has seen it,
                                    // using an API name derived from the URL and the parameters.
                                    ErrorReporter.reportApiError(ErrorReporter.parseApiName(url, getParams()), errorEntity);
                                    break;
                                // Any other state calls no listener method.
                                default:
                                    break;
                            }
                        } else {
                            if (listener != null) {
                                listener.onError(buildErrorEntity("", responseStr));
                            }
                            break;
                        }
                    }
                    break;
                // Network failures reach the listener as a stack-trace string and are reported
                // even when no listener is set.
                case MSG_FAILURE:
                    if (listener != null) {
                        listener.onMessage(ErrorReporter.stackTraceToString(getThrowable()));
                    }
                    ErrorReporter.reportError(ErrorReporter.parseApiName(url, getParams()), getThrowable());
                    break;
                case MSG_RESULT_ERROR:
                    if (listener != null) {
                        listener.onError(getErrorEntity());
                    }
                    break;
            }
        } catch (Exception e) {
            // Malformed JSON becomes an error built from the exception's cause. When that cause is
            // null, the description is the raw response text.
            if (e instanceof JSONException) {
                if (listener != null) {
                    listener.onError(buildErrorEntityFromThrowable(e.getCause(),
                            getResponse().toString()));
                }
            } else {
                // Other exceptions go to onMessage with the cause's stack trace and are reported
                // separately. An IOException while reporting is only printed.
                if (listener != null) {
                    listener.onMessage(ErrorReporter.stackTraceToString(e.getCause()));
                }
                try {
                    ErrorReporter.reportError(ErrorReporter.parseApiName(url, getParams()), e.getCause());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        }
    }
}
