/*
 * Fire-and-forget report that sends a single type parameter and keeps no callback for the
 * response.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 启动统计：2609
 */
public class StatisticsRequest extends BaseRequest<SearchEntity> {

    public StatisticsRequest() {
        setApiMethod("2609");
    }

    public void report(String type) {

        params = new HashMap<>();
        params.put("type", type);

        encodeParams();
        execute();
    }

    /**
     * Empty, so the response is discarded.
     */
    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
    }
}
