/*
 * Sends a nickName and a head value together and returns the raw result string to the callback.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 修改昵称和头像：2116
 */
public class UpdateUserInfoService extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public UpdateUserInfoService() {
        setApiMethod("2116");
    }

    /**
     * A null callback is skipped, so an earlier one stays set on this instance.
     */
    public void updateUserInfo(String nickName, String head, GenericCallback<String> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        // Both keys are put even when a value is null, since HashMap accepts null values; how
        // those are encoded is up to encodeParams.
        params = new HashMap<>();
        params.put("nickName", nickName);
        params.put("head", head);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(entity.result);
    }
}
