/*
 * Builds signed API requests on top of NetRequest and turns their responses into callbacks. The
 * constructor registers the request as its own listener. dispatch therefore parses responses with
 * ResponseParser's legacy methods and calls this class's overrides, which forward to the
 * ResultCallback given to setCallback. Subclasses fill params, call setApiMethod for the URL, and
 * call encodeParams so that the map execute posts through getParams carries the common fields and
 * the signature.
 */
package app.api.service.request;

import android.content.Intent;

import app.api.config.ApiConfig;
import app.api.config.RequestSigner;
import app.api.config.ResponseParser;
import app.api.service.callback.ResultCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.ResultErrorEntity;

import com.belnevex.pro.hudongba.activity.personalcenter.PhoneLoginActivity;
import com.belnevex.pro.hudongba.app.MainApplication;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.ErrorReporter;
import com.belnevex.pro.hudongba.utils.LoginUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.utils.CacheHelper;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求基类：添加公共参数、签名并分发回调
 */
public abstract class BaseRequest<T> extends NetRequest<T> implements ResponseContract.ResponseListener<T> {

    /**
     * Optional. When it is null, callers hear nothing, though onSuccess still runs handleEntity.
     */
    private ResultCallback callback;
    /**
     * Not initialized here. A subclass must assign a mutable map before encodeParams or execute,
     * or the first put throws NullPointerException.
     */
    public Map<String, String> params;
    public String apiMethod = "";

    public BaseRequest() {
        // Registering itself sends dispatch's callbacks to the overrides below rather than
        // straight to callers.
        setListener(this);
        // Stores the User-Agent string from ApiConfig as the path prefix.
        setPathPrefix(ApiConfig.userAgent());
    }

    /**
     * 设置API调用方法
     *
     * @param apiMethod 接口方法，拼接在请求地址后
     */
    protected void setApiMethod(String apiMethod) {
        this.apiMethod = apiMethod;
        // With appBaseUrl R/app/ and method 2608, the URL becomes R/app/2608. The first use of
        // ApiConfig here runs its static block.
        setUrl(ApiConfig.appBaseUrl + apiMethod);
    }

    /**
     * 添加公共参数并签名
     *
     * @return 参数
     */
    protected Map<String, String> encodeParams() {
        // The sign entry is added after signing, so the signature does not cover it. The values
        // are signed before NetRequest encodes them for sending.
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("appKey", "102");
        params.put("version", "1.0.0");
        // Falls back to the cached id while the in-memory one is still empty.
        String clientId = "".equals(ApiConfig.clientId) ? CacheHelper.getString(MainApplication.appContext, "clientId", "") : ApiConfig.clientId;
        params.put("clientId", clientId);
        String userId = AppStore.getUserId();
        // Without a user id, the map is signed with an empty secret.
        String privateSecret = CommonUtils.isBlank(userId) ? "" : AppStore.privateSecret;
        String uId = CommonUtils.isNullOrEmpty(userId) ? "" : userId;
        params.put("userId36", uId);
        String sign = "";
        try {
            sign = RequestSigner.buildSign(params, privateSecret);
        } catch (IOException e) {
            // If signing throws, the request still goes out with an empty sign value.
            e.printStackTrace();
        }
        params.put("sign", sign);
        return params;
    }

    @Override
    protected Map<String, String> getParams() throws IOException {
        return params;
    }

    protected <TH extends ResultCallback> void setCallback(TH callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        if (callback != null) {
            // The start message is forwarded to the callback as onComplete.
            callback.onComplete();
        }
    }

    @Override
    public void onError(ResultErrorEntity error) {
        if (callback != null) {
            callback.onError(error);
            // Runs only when a callback is set. For code 116, method 2608 only clears the stored
            // user info. Any other method opens the login screen once, guarded by
            // MainApplication.sDebugEnabled; the flag is then cleared, so later 116 errors only
            // reach the callback's onError.
            if (error.errorCode.equals("116")) {
                if (apiMethod.equals("2608")) {
                    LoginUtils.clearUserInfo(MainApplication.appContext);
                } else if (MainApplication.sDebugEnabled) {
                    //跳转登录界面，只跳转一次
                    Intent intent = new Intent(MainApplication.appContext, PhoneLoginActivity.class);
                    // Starting an activity from the application context rather than from an
                    // activity requires a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainApplication.appContext.startActivity(intent);
                    MainApplication.sDebugEnabled = false;
                    LoginUtils.clearUserInfo(MainApplication.appContext);
                    ToastUtils.showToast(MainApplication.appContext, error.errorDescribe);
                }
            }
        }
    }

    @Override
    public void onMessage(String errorMessage) {
        if (callback != null) {
            callback.onMessage(errorMessage);
        }
    }

    @Override
    public void onSuccess(BaseEntity data) {
        try {
            // A JSONException thrown by handleEntity becomes an error entity passed to onError, so
            // it reaches the callback like a server error.
            handleEntity(data);
        } catch (JSONException e) {
            e.printStackTrace();
            onError(buildErrorEntityFromCause(e));
        }
    }

    /**
     * 请求回调派发
     *
     * @param msg 消息类型
     */
    @Override
    public void dispatch(int msg) {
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
                        if (CommonUtils.isNullOrEmpty(responseStr)) {
                            if (listener != null) {
                                listener.onError(buildErrorEntity("", responseStr));
                            }
                            break;
                        }
                        JSONObject responseObject = new JSONObject(responseStr);
                        if (responseObject.has("state")) {
                            int stat = responseObject.getInt("state");
                            BaseEntity baseEntity;
                            ResultErrorEntity errorEntity;
                            ResponseParser responseParser = new ResponseParser();
                            switch (stat) {
                                case 0:
                                    //成功返回
                                    baseEntity = responseParser.parseBaseEntityLegacy(responseObject);
                                    listener.onSuccess(baseEntity);
                                    break;
                                case 1:
                                    //失败返回
                                    errorEntity = responseParser.parseErrorEntityLegacy(responseObject);
                                    listener.onError(errorEntity);
                                    // Reported only after the listener has seen the error.
                                    ErrorReporter.reportApiError(ErrorReporter.parseApiName(url, getParams()), errorEntity);
                                    break;
                                // Any other state calls no listener method.
                                default:
                                    break;
                            }
                        } else {
                            if (listener != null) {
                                // A body without a state key becomes an error whose description is
                                // the whole response.
                                listener.onError(buildErrorEntity("", responseStr));
                            }
                            break;
                        }
                    }
                    break;
                case MSG_FAILURE:
                    if (listener != null) {
                        listener.onMessage(ErrorReporter.stackTraceToString(getThrowable()));
                    }
                    // Reported even when no listener is set.
                    ErrorReporter.reportError(ErrorReporter.parseApiName(url, getParams()), getThrowable());
                    break;
                case MSG_RESULT_ERROR:
                    if (listener != null) {
                        listener.onError(getErrorEntity());
                    }
                    break;
            }
        } catch (Exception e) {
            // Malformed JSON becomes an error built from the exception's cause, or from the raw
            // response when the cause is null. Other exceptions go to onMessage and are reported.
            if (e instanceof JSONException) {
                if (listener != null) {
                    listener.onError(buildErrorEntityFromThrowable(e.getCause(),
                            getResponse().toString()));
                }
            } else {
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

    /**
     * Receives only entities from a state 0 response.
     */
    public abstract void handleEntity(BaseEntity data) throws JSONException;
}
