/*
 * Loads one page of promotion form data for a given activity. getFormData sends the activity id
 * and the page number. handleEntity splits the reply into a next-page flag and a list of
 * GeneralizeFormDataEnity.
 */
package app.api.service.request;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.GeneralizeFormDataEnity;
import app.api.service.entity.SearchEntity;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广表单数据：2518
 */
public class GeneralizeFormApi extends BaseRequest<SearchEntity> {

    private GenericCallback<GeneralizeFormDataEnity> callback;

    public GeneralizeFormApi() {
        setApiMethod("2518");
    }

    public void getFormData(String promotionId, String pageNum, GenericCallback<GeneralizeFormDataEnity> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        params.put("promotionId36", promotionId);
        params.put("pageNum", pageNum);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        // org.json throws JSONException here if result is not a JSON object, and the method passes
        // it on; the list text is then parsed by fastjson into typed items.
        JSONObject result = new JSONObject(entity.result);
        callback.onPageLoaded(getJsonString(result, "hasNextPage"), JSON.parseArray(getJsonString(result, "list"), GeneralizeFormDataEnity.class));
    }
}
