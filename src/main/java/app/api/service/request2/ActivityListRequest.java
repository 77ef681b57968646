/*
 * Requests API method "2207" with no parameters and hands the raw result string to the callback's
 * onSuccess. loadActivities stores the callback, resets params, then encodes and executes, and
 * handleEntity forwards the result unchanged.
 */
package app.api.service.request2;

import app.api.service.request.BaseRequest;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;

import java.util.HashMap;

import org.json.JSONException;

public class ActivityListRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public ActivityListRequest() {
        setApiMethod("2207");
    }

    public void loadActivities(GenericCallback<String> cb) {
        // A null cb leaves any previously stored callback in place.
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
        callback.onSuccess(baseEntity.result);
    }
}
