/*
 * Sends an activity id to API 2206 under promotionId36 and passes the raw result string to
 * onSuccess, leaving any parsing to the caller.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 修改活动浏览量：2206
 */
public class PromotionIdRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public PromotionIdRequest() {
        setApiMethod("2206");
    }

    public void loadPromotion(String id, GenericCallback<String> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        // CreationPartyRequest, PromotionStateRequest and ShareInfoRequest also send an activity
        // id under this promotionId36 key.
        params.put("promotionId36", id);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(entity.result);
    }

}
