/*
 * Sends a request with an empty parameter map and passes the raw result string to the callback's
 * onSuccess, with no parsing in this class.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

public class SearchRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public SearchRequest(){
        setApiMethod("");
    }

    public void load(GenericCallback<String> callback){
        if (callback != null ) {
            this.callback = callback;
            setCallback(callback);
        }

        // params is still replaced with a new empty map, so no values from earlier use of this
        // object are sent.
        params = new HashMap<>();

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(entity.result);
    }



}
