/*
 * Loads a list of top-level industries for an exampleId and returns it through onListLoaded. The
 * API method comes from the constructor, so this class serves any endpoint whose response holds
 * the list under data. handleEntity parses that array with fastjson into PlayOneIndustryEntity
 * items.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.PlayOneIndustryEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取所有一级行业列表
 */
public class PlayOneIndustryRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<PlayOneIndustryEntity> callback;

    public PlayOneIndustryRequest(String method) {
        setApiMethod(method);
    }

    public void loadPlayOneIndustry(String exampleId, GenericCallback<PlayOneIndustryEntity> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        params.put("exampleId", exampleId);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        JSONObject result = new JSONObject(entity.result);
        // The response is first read as a JSON object, and only its data member becomes the list;
        // other members are ignored.
        List<PlayOneIndustryEntity> playEntity = JSON.parseArray(getJsonString(result, "data"), PlayOneIndustryEntity.class);
        callback.onListLoaded(playEntity);
    }

}
