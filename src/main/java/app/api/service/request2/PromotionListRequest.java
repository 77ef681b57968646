/*
 * Sends one of three queries to the API method given to the constructor. It can ask for a page by
 * promotion type, page number and size, for a single templateId, or with a templateIds value. All
 * three methods share one callback field and one params field. So handleEntity delivers the raw
 * result string to whichever callback was stored last.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

//推广活动中心列表
public class PromotionListRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public PromotionListRequest(String api) {
        setApiMethod(api);
    }

    public void loadPromotionList(String promotionType, int pageNum, int pageSize, GenericCallback<String> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        params.put("promotionType", promotionType);
        // Page number and size go out as strings, so pageNum 1 and pageSize 20 become "1" and
        // "20".
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));

        encodeParams();
        execute();
    }

    public void loadTemplate(String templateId, GenericCallback<String> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        params.put("templateId", templateId);

        encodeParams();
        execute();
    }

    public void loadTemplates(String promotionIds, GenericCallback<String> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        // The promotionIds argument is sent under the templateIds key as one string, passed
        // through unchanged.
        params.put("templateIds", promotionIds);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(entity.result);
    }
}
