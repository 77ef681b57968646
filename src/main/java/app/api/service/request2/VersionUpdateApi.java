/*
 * Parameterless request whose result JSON is parsed by fastjson into a VerSionUpdteEnity for the
 * callback.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;
import app.api.service.entity.VerSionUpdteEnity;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 版本更新：2610
 */
public class VersionUpdateApi extends BaseRequest<SearchEntity> {

    private GenericCallback<VerSionUpdteEnity> callback;

    public VersionUpdateApi() {
        setApiMethod("2610");
    }

    public void request(GenericCallback<VerSionUpdteEnity> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        // The map is replaced even though it stays empty, so no entries from an earlier call on
        // this instance remain.
        params = new HashMap<>();

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        // fastjson matches result keys to the entity's properties by name and skips keys that have
        // no matching property.
        callback.onSuccess(JSON.parseObject(entity.result, VerSionUpdteEnity.class));
    }
}
