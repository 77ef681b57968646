/*
 * Sends the requested size and turns the result JSON into a SplashImageEntity with fastjson before
 * handing it to the callback.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;
import app.api.service.entity.SplashImageEntity;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 启动页广告：2608
 */
public class SplashImageRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<SplashImageEntity> callback;

    public SplashImageRequest() {
        setApiMethod("2608");
    }

    public void load(String size, GenericCallback<SplashImageEntity> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        // The map is replaced on every call, so only this call's size is encoded.
        params = new HashMap<>();
        params.put("size", size);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        // fastjson maps result keys onto SplashImageEntity properties by name, and text it cannot
        // parse makes it throw here before onSuccess runs.
        callback.onSuccess(JSON.parseObject(entity.result, SplashImageEntity.class));
    }
}
