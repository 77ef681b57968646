/*
 * Sends a login through API method "2110" with a code, mobile number and password, and forwards
 * the raw result string to onSuccess.
 */
package app.api.service.request2;

import app.api.service.request.BaseRequest;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;

import java.util.HashMap;

import org.json.JSONException;

public class LoginRequest2 extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public LoginRequest2() {
        setApiMethod("2110");
    }

    public void login(String code, String loginMobile, String loginPass, GenericCallback<String> cb) {
        if(cb != null) {
            callback = cb;
            setCallback(cb);
        }
        // All three values are put even when they are null or empty. The map is rebuilt on each
        // call before encodeParams and execute run.
        params = new HashMap<>();
        params.put("code", code);
        params.put("loginMobile", loginMobile);
        params.put("loginPass", loginPass);
        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity baseEntity) throws JSONException {
        callback.onSuccess(baseEntity.result);
    }
}
