/*
 * Updates an activity's share title, description and image through API 2205, keyed by
 * promotionId36, and returns the raw result string through onSuccess.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 修改分享信息：2205
 */
public class ShareInfoRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public ShareInfoRequest(){
        setApiMethod("2205");
    }

    public void updateShare(String id, String title, String desc, String image, GenericCallback<String> callback){
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        // All four values are put in as given, so a null argument becomes a null entry in the map.
        params.put("promotionId36",id);
        params.put("shareTitle",title);
        params.put("shareDesc",desc);
        params.put("shareImage",image);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(entity.result);
    }

}
