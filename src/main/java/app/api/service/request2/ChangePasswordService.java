/*
 * Submits a password change with a type, user id, new and old passwords and a code, and passes the
 * raw result string to the callback.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 设置或修改密码：2114
 */
public class ChangePasswordService extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public ChangePasswordService() {
        setApiMethod("2114");
    }

    public void submit(String type, String userId, String newPassword, String oldPassword, String code, GenericCallback<String> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        // All five keys are put on every call, whether or not their values are null; this method
        // does not choose which ones apply to a given type.
        params.put("type", type);
        params.put("userId", userId);
        params.put("newPassword", newPassword);
        params.put("oldPassword", oldPassword);
        params.put("code", code);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(entity.result);
    }
}
