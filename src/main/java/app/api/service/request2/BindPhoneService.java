/*
 * Submits a mobile number, a code and a type, and returns the raw result string to the callback
 * without parsing it.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 绑定或更换手机号：2113
 */
public class BindPhoneService extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public BindPhoneService() {
        setApiMethod("2113");
    }

    public void submit(String mobile, String code, String type, GenericCallback<String> callback) {
        // A null callback skips registration and keeps any callback from an earlier call.
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        // All three keys are always put, even when a value is null, since HashMap accepts null
        // values.
        params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("type", type);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(entity.result);
    }
}
