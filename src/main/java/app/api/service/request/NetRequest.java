/*
 * Base class for POST requests sent through OkGo. execute gathers getParams, encodes each value
 * into a fresh map and posts it. The OkGo callbacks store the body or the exception and call the
 * subclass's dispatch with MSG_START, MSG_SUCCESS or MSG_FAILURE, and dispatch reads the stored
 * values through getResponse and getThrowable. The error builders create ResultErrorEntity values
 * for different failure shapes and report each through ErrorReporter before returning it.
 */
package app.api.service.request;

import android.annotation.SuppressLint;

import app.api.config.ParamCodec;
import app.api.service.entity.ResultErrorEntity;

import com.belnevex.pro.hudongba.app.MainApplication;
import com.belnevex.pro.hudongba.utils.ErrorReporter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public abstract class NetRequest<T> implements ResponseContract<T> {
    public HashMap<String, String> headers = new HashMap<>();
    protected String url;
    protected Object responseBody;
    protected ResponseContract.ResponseListener<T> listener;
    /**
     * Message codes passed to dispatch; execute itself sends only the first three.
     */
    protected final int MSG_START = 0;
    protected final int MSG_SUCCESS = 1;
    protected final int MSG_FAILURE = 2;
    protected final int MSG_RESULT_ERROR = 3;
    protected int timeoutMillis = 15000;
    private String pathPrefix;
    private Thread workerThread = null;
    private ResultErrorEntity errorEntity;
    private Throwable lastThrowable;

    /**
     * 发起POST请求
     */
    public void execute() {
        try {
            Map<String, String> requestParams = encodeRequestParams();
            PostRequest postRequest = OkGo.post(url);
            // Every request uses the application context as its OkGo tag.
            postRequest.tag(MainApplication.appContext);
            postRequest.params(requestParams, true);
            postRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // The body is kept as an Object and read back through getResponse, so it must
                    // be stored before dispatch runs.
                    responseBody = response.body();
                    dispatch(MSG_SUCCESS);
                }

                @Override
                public void onError(Response<String> response) {
                    // Transport errors keep the OkGo exception for dispatch to read through
                    // getThrowable.
                    lastThrowable = response.getException();
                    dispatch(MSG_FAILURE);
                }

                @Override
                public void onStart(Request<String, ? extends Request> request) {
                    super.onStart(request);
                    dispatch(MSG_START);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Only the cause is kept, and it may be null. An IOException, such as one from
            // getParams, goes straight to the listener; anything else goes through dispatch.
            lastThrowable = e.getCause();
            if (e instanceof IOException && listener != null) {
                listener.onError(createErrorEntity(e));
            } else {
                dispatch(MSG_FAILURE);
            }
        }
    }

    /**
     * 请求回调派发
     */
    public abstract void dispatch(int msg);

    public T getResponse() {
        T response = null;
        try {
            // T is erased, so this cast never fails here; a type mismatch shows up where the
            // caller uses the value. The result is null before any success has been stored.
            response = (T) responseBody;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    protected void setPathPrefix(String prefix) {
        this.pathPrefix = prefix;
    }

    //逐个处理请求参数的值
    private Map<String, String> encodeRequestParams() throws IOException {
        Map<String, String> p = getParams();
        // Values are encoded into a new map and the caller's params stay unchanged, so signatures
        // computed on those params cover the raw values.
        Map<String, String> tempP = new HashMap<>();
        for (String key : p.keySet()) {
            tempP.put(key, ParamCodec.encodeValue(p.get(key)));
        }
        return tempP;
    }

    protected Map<String, String> getParams() throws IOException {
        // Default for subclasses that send no parameters: an empty map.
        return new HashMap<>();
    }

    public Throwable getThrowable() {
        return lastThrowable;
    }

    public ResultErrorEntity getErrorEntity() {
        return errorEntity;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTimeout(int timeout) {
        this.timeoutMillis = timeout;
    }

    public void setListener(ResponseContract.ResponseListener<T> requestListener) {
        this.listener = requestListener;
    }

    public String getJsonString(JSONObject jsonObject, String key) {
        if (jsonObject.has(key)) {
            return jsonObject.optString(key);
        }
        return "";
    }

    /**
     * The argument order is context first and description second, and the error code is always
     * empty.
     */
    public ResultErrorEntity buildErrorEntity(String errorContext,
                                              String errorDescribe) {
        ResultErrorEntity errorEntity = new ResultErrorEntity();
        errorEntity.errorDescribe = errorDescribe;
        errorEntity.errorCode = "";
        errorEntity.errorContext = errorContext;
        try {
            ErrorReporter.reportApiError(ErrorReporter.parseApiName(getUrl(), getParams()), errorEntity);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return errorEntity;
    }

    public ResultErrorEntity buildErrorEntityFromThrowable(Throwable t, String errorContext) {
        ResultErrorEntity errorEntity = new ResultErrorEntity();
        // An Exception contributes the stack trace of its cause, which may be null, while an Error
        // contributes its own. With no throwable, the description falls back to errorContext, and
        // the entity's own context is then emptied.
        if (t != null) {
            if (t instanceof Exception) {
                errorEntity.errorDescribe = ErrorReporter.stackTraceToString(t.getCause());
            } else {
                errorEntity.errorDescribe = ErrorReporter.stackTraceToString(t);
            }
        } else {
            errorEntity.errorDescribe = errorContext;
        }
        errorEntity.errorCode = "";
        errorEntity.errorContext = "";
        // A reporting failure from getParams is printed and does not stop the entity from being
        // returned.
        try {
            ErrorReporter.reportApiError(ErrorReporter.parseApiName(getUrl(), getParams()), errorEntity);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return errorEntity;
    }

    public ResultErrorEntity buildErrorEntityFromCause(Throwable t) {
        ResultErrorEntity errorEntity = new ResultErrorEntity();
        // Same as buildErrorEntityFromThrowable, except that a null throwable leaves errorDescribe
        // unset.
        if (t != null) {
            if (t instanceof Exception) {
                errorEntity.errorDescribe = ErrorReporter.stackTraceToString(t.getCause());
            } else {
                errorEntity.errorDescribe = ErrorReporter.stackTraceToString(t);
            }
        }
        errorEntity.errorCode = "";
        errorEntity.errorContext = "";
        try {
            ErrorReporter.reportApiError(ErrorReporter.parseApiName(getUrl(), getParams()), errorEntity);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return errorEntity;
    }

    /**
     * Same steps as buildErrorEntityFromCause; execute uses it when preparing the request throws
     * an IOException.
     */
    private ResultErrorEntity createErrorEntity(Throwable t) {
        ResultErrorEntity errorEntity = new ResultErrorEntity();
        if (t != null) {
            if (t instanceof Exception) {
                errorEntity.errorDescribe = ErrorReporter.stackTraceToString(t.getCause());
            } else {
                errorEntity.errorDescribe = ErrorReporter.stackTraceToString(t);
            }
        }
        errorEntity.errorCode = "";
        errorEntity.errorContext = "";
        try {
            ErrorReporter.reportApiError(ErrorReporter.parseApiName(getUrl(), getParams()), errorEntity);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return errorEntity;
    }
}
