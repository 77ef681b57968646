/*
 * Sends an optional state filter to an API method chosen by the caller and forwards the raw result
 * string to onSuccess. The callback is stored and params is rebuilt before encoding and executing.
 */
package app.api.service.request2;

import app.api.service.request.BaseRequest;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;

import java.util.HashMap;

import org.json.JSONException;

public class StateFilterRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public StateFilterRequest(String method) {
        setApiMethod(method);
    }

    public void loadByState(String state, GenericCallback<String> cb) {
        if(cb != null) {
            callback = cb;
            setCallback(cb);
        }
        params = new HashMap<>();
        // An empty state leaves params with no state key at all. A null state throws
        // NullPointerException from equals.
        if(!state.equals("")) {
            params.put("state", state);
        }
        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity baseEntity) throws JSONException {
        callback.onSuccess(baseEntity.result);
    }
}
