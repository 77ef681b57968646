/*
 * Sends a mobile and code pair and returns the raw result string to the stored callback.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 校验短信验证码：2115
 */
public class VerifyCodeRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public VerifyCodeRequest() {
        setApiMethod("2115");
    }

    /**
     * A null callback is skipped, so an earlier one stays; the map is rebuilt so keys from a
     * previous call are not kept.
     */
    public void verifyCode(String mobile, String code, GenericCallback<String> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        // The result field is forwarded unchanged, without parsing.
        callback.onSuccess(entity.result);
    }
}
