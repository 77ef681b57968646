/*
 * Fetches template recommendations for the ad slot named by adCode. handleEntity reads the
 * adItemList of the reply. It hands that list to the callback as TemplateListEntity items through
 * onListLoaded.
 */
package app.api.service.request;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.entity.TemplateListEntity;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告位的模板推荐：2601
 */
public class TemplateListService extends BaseRequest<SearchEntity> {

    private GenericCallback<TemplateListEntity> callback;

    public TemplateListService() {
        setApiMethod("2601");
    }

    public void getTemplateList(String adCode, GenericCallback<TemplateListEntity> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        params.put("adCode", adCode);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        // Throws JSONException, which is passed on, if the result is not a JSON object.
        JSONObject result = new JSONObject(entity.result);
        // The list starts empty, so a reply without adItemList delivers an empty list rather than
        // null; for example, a result of {} calls onListLoaded with zero items.
        List<TemplateListEntity> list = new ArrayList<>();
        if (result.has("adItemList")) {
            list = JSON.parseArray(getJsonString(result, "adItemList"), TemplateListEntity.class);
        }
        callback.onListLoaded(list);
    }
}
