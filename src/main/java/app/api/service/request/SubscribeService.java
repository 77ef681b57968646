/*
 * Sends a subscription request with a type and a key, and passes the raw result string to the
 * callback without parsing it.
 */
package app.api.service.request;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 关注公众号：2523
 */
public class SubscribeService extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public SubscribeService() {
        setApiMethod("2523");
    }

    public void request(String type, String key, GenericCallback<String> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        // Both values go in as given, including null, since HashMap accepts null values.
        params = new HashMap<>();
        params.put("type", type);
        params.put("key", key);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        // A result that is not JSON still reaches onSuccess unchanged.
        callback.onSuccess(entity.result);
    }
}
