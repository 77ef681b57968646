/*
 * Fetches one promotion's detail through API method "2502", sending the id under the key
 * promotionId36, and forwards the raw result string to onSuccess.
 */
package app.api.service.request2;

import app.api.service.request.BaseRequest;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;

import java.util.HashMap;

import org.json.JSONException;

public class PromotionDetailRequest  extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public PromotionDetailRequest() {
        setApiMethod("2502");
    }

    public void loadPromotion(String promotionId, GenericCallback<String> cb) {
        if(cb != null) {
            callback = cb;
            setCallback(cb);
        }
        // The map key is promotionId36 even though the argument is named promotionId; the key, not
        // the argument name, is what goes into params.
        params = new HashMap<>();
        params.put("promotionId36", promotionId);
        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity baseEntity) throws JSONException {
        callback.onSuccess(baseEntity.result);
    }
}
