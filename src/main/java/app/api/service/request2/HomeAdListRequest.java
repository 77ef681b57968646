/*
 * Loads the ad items for one ad code through API method "2601", sending the code as adCode. The
 * adItemList array in the JSON result is parsed by fastjson into HomeListEnity objects, which are
 * passed to onListLoaded.
 */
package app.api.service.request2;

import app.api.service.request.BaseRequest;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.HomeListEnity;
import app.api.service.entity.SearchEntity;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdListRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<HomeListEnity> callback;

    public HomeAdListRequest() {
        setApiMethod("2601");
    }

    public void loadHomeAds(String code, GenericCallback<HomeListEnity> cb) {
        if(cb != null) {
            callback = cb;
            setCallback(cb);
        }
        // A fresh map is made on each call, so keys from an earlier call on the same instance are
        // not carried into the next request.
        params = new HashMap<>();
        params.put("adCode", code);
        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity baseEntity) throws JSONException {
        JSONObject object = new JSONObject(baseEntity.result);
        // The list starts empty, so a result without adItemList still reaches onListLoaded as an
        // empty list rather than null.
        List<HomeListEnity> list = new ArrayList<>();

        if(object.has("adItemList")) {
            String data = getJsonString(object, "adItemList");
            list = JSON.parseArray(data, HomeListEnity.class);
        }
        callback.onListLoaded(list);
    }
}
