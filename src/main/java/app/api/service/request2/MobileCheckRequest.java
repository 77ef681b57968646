/*
 * Checks a mobile number through API method "2106", sending mobile and isUser, and forwards the
 * raw result string to onSuccess.
 */
package app.api.service.request2;

import app.api.service.request.BaseRequest;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;

import java.util.HashMap;

import org.json.JSONException;

public class MobileCheckRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public MobileCheckRequest() {
        setApiMethod("2106");
    }

    public void checkMobile(String mobile, String isUser, GenericCallback<String> cb) {
        if(cb != null) {
            callback = cb;
            setCallback(cb);
        }
        // Both keys are always put, even for empty values. The map is replaced on each call, so
        // parameters from an earlier call never reach a new request.
        params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("isUser", isUser);
        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity baseEntity) throws JSONException {
        callback.onSuccess(baseEntity.result);
    }
}
