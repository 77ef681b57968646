/*
 * Fetches marketing home content for an exampleId from API 2603 and returns it as a
 * HomeMarketingListEntity. loadMarketing stores the callback, rebuilds params and executes.
 * handleEntity then copies four string members of the response into the entity and passes it to
 * onSuccess.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.HomeMarketingListEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 营销包首页：2603
 */
public class HomeMarketingRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<HomeMarketingListEntity> callback;

    public HomeMarketingRequest(){
        setApiMethod("2603");
    }

    public void loadMarketing(String exampleId, GenericCallback<HomeMarketingListEntity> callback){
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        params.put("exampleId",exampleId);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        JSONObject result = new JSONObject(entity.result);
        HomeMarketingListEntity homeMarketingListEntity = new HomeMarketingListEntity();
        // JSONObject.getString throws JSONException for an absent key. So content, posterImage,
        // title and video must all be present, or handleEntity fails before the callback is
        // reached.
        homeMarketingListEntity.content = result.getString("content");
        homeMarketingListEntity.posterImage = result.getString("posterImage");
        homeMarketingListEntity.title = result.getString("title");
        homeMarketingListEntity.video = result.getString("video");
        callback.onSuccess(homeMarketingListEntity);
    }

}
