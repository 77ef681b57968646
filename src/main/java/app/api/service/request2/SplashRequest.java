/*
 * Sends the requested size, parses the result as a JSON object with org.json, and passes seven of
 * its fields as strings to ExtendedCallback.onSubmit.
 */
package app.api.service.request2;

import app.api.service.callback.ExtendedCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页配置：2611
 */
public class SplashRequest extends BaseRequest<SearchEntity> {

    private ExtendedCallback callback;

    public SplashRequest() {
        setApiMethod("2611");
    }

    public void fetchSplash(String size, ExtendedCallback callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        params.put("size", size);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        // new JSONObject throws JSONException when the result is not a JSON object, and that
        // exception leaves handleEntity as declared, so onSubmit is not called.
        JSONObject result = new JSONObject(entity.result);
        // The arguments are positional and all strings, so their order must match the parameter
        // order of onSubmit; a swap would still compile.
        callback.onSubmit(getJsonString(result, "code"), getJsonString(result, "picVersion"), getJsonString(result, "picUrl"),
                getJsonString(result, "openTypeValue"), getJsonString(result, "openType"), getJsonString(result, "endTime"),
                getJsonString(result, "areaId"));
    }
}
