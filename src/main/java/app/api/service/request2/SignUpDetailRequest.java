/*
 * Sends one joinPromotionId parameter and passes the raw result string from the response to the
 * stored callback.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 报名详情：2504
 */
public class SignUpDetailRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public SignUpDetailRequest() {
        setApiMethod("2504");
    }

    /**
     * A null callback is not stored, leaving any callback from an earlier call on this instance in
     * place.
     */
    public void getSignUpDetail(String joinPromotionId, GenericCallback<String> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        // A fresh map per call keeps entries from an earlier call out of this one.
        params = new HashMap<>();
        params.put("joinPromotionId", joinPromotionId);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(entity.result);
    }
}
