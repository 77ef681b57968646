/*
 * Loads one page of the user's promoted activities. request sends only pageNum. handleEntity
 * returns a next-page flag and a list of GeneralizeInfoListEntity through onPageLoaded.
 */
package app.api.service.request;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.GeneralizeInfoListEntity;
import app.api.service.entity.SearchEntity;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的推广活动列表：2520
 */
public class GeneralizeListService extends BaseRequest<SearchEntity> {

    private GenericCallback<GeneralizeInfoListEntity> callback;

    public GeneralizeListService() {
        setApiMethod("2520");
    }

    public void request(String pageNum, GenericCallback<GeneralizeInfoListEntity> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        params.put("pageNum", pageNum);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        // The reply is first read as an org.json object to pull out two keys, and the list text is
        // then mapped by fastjson, so both libraries read the same result.
        JSONObject result = new JSONObject(entity.result);
        callback.onPageLoaded(getJsonString(result, "hasNextPage"), JSON.parseArray(getJsonString(result, "list"), GeneralizeInfoListEntity.class));
    }
}
