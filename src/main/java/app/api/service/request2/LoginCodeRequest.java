/*
 * Sends an SMS-code login to API 2103 with the login name and code. The raw result string goes
 * unchanged to the callback's onSuccess, leaving any parsing to the caller.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 短信验证码登录：2103
 */
public class LoginCodeRequest extends BaseRequest<String> {

    private GenericCallback<String> callback;

    public LoginCodeRequest(){
        setApiMethod("2103");
    }

    public void loginWithCode(String name, String code, GenericCallback<String> callback){
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        // A fresh map on each call keeps values from an earlier login attempt out of this one.
        params = new HashMap<>();
        params.put("loginName",name);
        params.put("loginCode",code);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(entity.result);
    }

}
