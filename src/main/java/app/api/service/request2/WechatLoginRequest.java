/*
 * Sends a code parameter and returns the raw result string through the stored callback.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 绑定微信：2112
 */
public class WechatLoginRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public WechatLoginRequest() {
        setApiMethod("2112");
    }

    /**
     * A null callback leaves any earlier one in place; a new params map holds only this call's
     * code.
     */
    public void login(String code, GenericCallback<String> callback) {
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
        // The result is forwarded as text; parsing it is left to the callback.
        callback.onSuccess(entity.result);
    }
}
