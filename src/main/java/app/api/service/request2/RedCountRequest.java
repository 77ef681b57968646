/*
 * Fetches the red-dot count from API 2512 with no parameters. Only the redCount member of the
 * response is returned, as a string, through onSuccess.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取红点个数：2512
 *
 */
public class RedCountRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public RedCountRequest() {
        setApiMethod("2512");
    }

    public void loadRedCount(GenericCallback<String> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        JSONObject result = new JSONObject(entity.result);
        // getString throws JSONException when redCount is missing. Android's org.json turns a
        // number into text, so 3 arrives as "3".
        String redCount = result.getString("redCount");
        callback.onSuccess(redCount);
    }

}
