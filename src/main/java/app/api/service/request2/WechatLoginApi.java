/*
 * Sends a single code parameter and passes the raw result string to the stored callback.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 微信登录：2111
 */
public class WechatLoginApi extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public WechatLoginApi() {
        setApiMethod("2111");
    }

    /**
     * The callback is stored only when non-null, and params is rebuilt before encodeParams and
     * execute run.
     */
    public void request(String code, GenericCallback<String> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        params.put("code", code);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        // The result text is passed on without parsing.
        callback.onSuccess(entity.result);
    }
}
