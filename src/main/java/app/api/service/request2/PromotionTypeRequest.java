/*
 * Loads activities of a given promotion type and page from API 2500 and hands the raw result
 * string to onSuccess.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

/**
 *  根据推广活动类型加载活动列表：2500
 */
public class PromotionTypeRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public PromotionTypeRequest() {
        setApiMethod("2500");
    }

    /**
     * Unlike PromotionPageRequest, the promotion type here is taken as an int.
     */
    public void loadPromotionsByType(int promotionType, int pageNum, GenericCallback<String> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }
        params = new HashMap<>();
        // Both integers are sent as strings, so type 2 and page 1 go out as promotionType="2" and
        // pageNum="1".
        params.put("promotionType", String.valueOf(promotionType));
        params.put("pageNum", String.valueOf(pageNum));//页码

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(entity.result);
    }
}
