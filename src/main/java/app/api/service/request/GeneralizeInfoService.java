/*
 * Fetches the user's promotion earnings summary with no parameters and delivers it parsed as a
 * GeneralizeInfoEntity.
 */
package app.api.service.request;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.entity.GeneralizeInfoEntity;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 我的推广收益：2519
 */
public class GeneralizeInfoService extends BaseRequest<SearchEntity> {

    private GenericCallback<GeneralizeInfoEntity> callback;

    public GeneralizeInfoService() {
        setApiMethod("2519");
    }

    public void request(GenericCallback<GeneralizeInfoEntity> callback) {
        // A callback is stored and registered only when it is non-null; handleEntity uses the
        // field that is set here.
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        // A fresh empty map is built on each call, so no parameters carry over from an earlier
        // call.
        params = new HashMap<>();

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(JSON.parseObject(entity.result, GeneralizeInfoEntity.class));
    }
}
