/*
 * Queries API method "2802" without parameters and reports only the hasReceiveGift value from the
 * JSON result to onSuccess.
 */
package app.api.service.request2;

import app.api.service.request.BaseRequest;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftStatusRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public GiftStatusRequest() {
        setApiMethod("2802");
    }

    public void loadGiftStatus(GenericCallback<String> cb) {
        if(cb != null) {
            callback = cb;
            setCallback(cb);
        }
        params = new HashMap<>();
        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity baseEntity) throws JSONException {
        // new JSONObject throws JSONException if result is not a JSON object, and handleEntity
        // declares and passes that exception on.
        JSONObject object = new JSONObject(baseEntity.result);

        // If the key is absent the callback receives "", so a result of {} yields onSuccess("").
        // getString turns a value such as true into "true".
        String state = "";
        if(object.has("hasReceiveGift"))
            state = object.getString("hasReceiveGift");

        callback.onSuccess(state);
    }
}
