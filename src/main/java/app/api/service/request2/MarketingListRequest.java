/*
 * Loads the promotionTypes list through API method "2602" without parameters, parsing it with
 * fastjson into HomeMarketingListEntity items for onListLoaded.
 */
package app.api.service.request2;

import app.api.service.request.BaseRequest;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.HomeMarketingListEntity;
import app.api.service.entity.SearchEntity;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketingListRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<HomeMarketingListEntity> callback;

    public MarketingListRequest() {
        setApiMethod("2602");
    }

    public void loadMarketingList(GenericCallback<HomeMarketingListEntity> cb) {
        if(cb != null) {
            callback = cb;
            setCallback(cb);
        }
        params = new HashMap<>();
        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity baseEntity) throws JSONException {
        JSONObject object = new JSONObject(baseEntity.result);
        // The key is read without a has() check and with no empty-list default, so whatever
        // parseArray returns for this text is passed straight to onListLoaded.
        String data = getJsonString(object, "promotionTypes");

        List<HomeMarketingListEntity> list = JSON.parseArray(data, HomeMarketingListEntity.class);

        callback.onListLoaded(list);
    }
}
