/*
 * Uploads behaviour statistics from four strings sent as given, registering no callback and doing
 * nothing in handleEntity, so the reply is ignored.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 上传行为统计：2614
 */
public class BehaviorUploader extends BaseRequest<SearchEntity> {

    public BehaviorUploader() {
        setApiMethod("2614");
    }

    public void upload(String userId, String imei, String appChannel, String events) {

        params = new HashMap<>();
        params.put("userId", userId);
        params.put("imei", imei);
        params.put("appChannel", appChannel);
        // events is a single string, and any structure inside it is up to the caller.
        params.put("events", events);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
    }
}
