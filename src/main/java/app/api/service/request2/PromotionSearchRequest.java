/*
 * Searches a promotion's entries through an API method chosen by the caller. It always sends
 * promotionId36, sends each of four filters only when it is non-empty, and forwards the raw result
 * string to onSuccess.
 */
package app.api.service.request2;

import app.api.service.request.BaseRequest;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;

import java.util.HashMap;

import org.json.JSONException;

public class PromotionSearchRequest  extends BaseRequest<String> {

    private GenericCallback<String> callback;

    /**
     * The method code is supplied per instance, so the same parameter building can be reused with
     * any method code.
     */
    public PromotionSearchRequest(String method) {
        setApiMethod(method);
    }

    public void searchPromotions(String email, String promotionId, String rewardState, String isVerify,
                         String searchWord, GenericCallback<String> cb) {
        if(cb != null) {
            callback = cb;
            setCallback(cb);
        }
        params = new HashMap<>();
        params.put("promotionId36", promotionId);
        // The four filters must not be null, because equals is called on each of them. For
        // example, email "" and searchWord "abc" produce params holding only promotionId36 and
        // searchWord.
        if(!email.equals("")) {
            params.put("email", email);
        }
        if(!rewardState.equals("")) {
            params.put("rewardState", rewardState);
        }
        if(!isVerify.equals("")) {
            params.put("isVerify", isVerify);
        }
        if(!searchWord.equals("")) {
            params.put("searchWord", searchWord);
        }
        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity baseEntity) throws JSONException {
        callback.onSuccess(baseEntity.result);
    }
}
