/*
 * Requests a page of activities of one promotion type from API 2517 and returns the unparsed
 * result string through onSuccess.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 加载活动分页列表：2517
 */
public class PromotionPageRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public PromotionPageRequest() {
        setApiMethod("2517");
    }

    public void loadPromotionPage(String promotionType, int pageNum, GenericCallback<String> callback) {
        // A null callback leaves an earlier stored callback in place.
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        params.put("promotionType", promotionType);//活动类型
        // pageNum is converted with String.valueOf, so page 3 is sent as "3"; promotionType passes
        // through as given.
        params.put("pageNum", String.valueOf(pageNum));

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(entity.result);
    }
}
