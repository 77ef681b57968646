/*
 * Sends a password login to API 2100 carrying loginType, loginName and loginPassword. The raw
 * result string goes to the callback's onSuccess without parsing.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 登录：2100
 */
public class LoginRequest extends BaseRequest<String> {

    private GenericCallback<String> callback;

    public LoginRequest(){
        setApiMethod("2100");
    }

    public void login(String name, String password, String type, GenericCallback<String> callback){
        // A null callback keeps whichever callback an earlier call stored, and handleEntity
        // delivers the result to that stored field.
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        params.put("loginType",type);
        params.put("loginName",name);
        params.put("loginPassword",password);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(entity.result);
    }

}
