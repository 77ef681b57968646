/*
 * Sends a cid and a type, and passes the raw result string to the callback.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 绑定或解绑推送：2118
 */
public class EntityRequestService extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public EntityRequestService() {
        setApiMethod("2118");
    }

    public void request(String cid, String type, GenericCallback<String> callback) {
        // A null callback leaves in place the one stored by any earlier call.
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        // Both keys are put even when a value is null, since HashMap accepts null values.
        params.put("cid", cid);
        params.put("type", type);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(entity.result);
    }
}
