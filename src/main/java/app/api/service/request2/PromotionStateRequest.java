/*
 * Pauses, restarts or deletes an activity through API 2501 by sending a state value with the
 * activity's promotionId36. The raw result string goes to onSuccess.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 暂停，重启，删除活动：2501
 */
public class PromotionStateRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public PromotionStateRequest(){
        setApiMethod("2501");
    }

    public void updateState(String status, String id, GenericCallback<String> callback){
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        // The status argument is sent under the key state; no check on its value is made here.
        params.put("state",status);
        params.put("promotionId36",id);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(entity.result);
    }

}
