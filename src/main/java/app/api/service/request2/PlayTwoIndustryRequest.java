/*
 * Loads all second-level tags from API 2605 and returns them through onListLoaded. The
 * PlayTwoIndustryEntity items are parsed with fastjson from the tagList member of the response.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.PlayTwoIndustryEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取所有二级标签列表：2605
 */
public class PlayTwoIndustryRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<PlayTwoIndustryEntity> callback;

    public PlayTwoIndustryRequest(){
        setApiMethod("2605");
    }

    public void loadPlayTwoIndustry(GenericCallback<PlayTwoIndustryEntity> callback){
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        // The request takes no inputs, so params is an empty map, still replaced on every call
        // before encoding.
        params = new HashMap<>();
        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        JSONObject result = new JSONObject(entity.result);
        // Only tagList is read; other members of the response object are ignored.
        List<PlayTwoIndustryEntity> playTwoIndustryEntity = JSON.parseArray(getJsonString(result, "tagList"),PlayTwoIndustryEntity.class);
        callback.onListLoaded(playTwoIndustryEntity);
    }

}
