/*
 * Parameterless request that parses the result JSON with fastjson into a WealthEnity and passes it
 * to the callback.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;
import app.api.service.adapter.WealthEnity;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 互豆与钱包余额：2119
 */
public class WealthService extends BaseRequest<SearchEntity> {

    private GenericCallback<WealthEnity> callback;

    public WealthService() {
        setApiMethod("2119");
    }

    /**
     * Stores a non-null callback, resets params to an empty map, then encodes and executes in that
     * order.
     */
    public void loadWealth(GenericCallback<WealthEnity> callback) {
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
        // A result that fastjson cannot parse throws here before onSuccess is reached.
        callback.onSuccess(JSON.parseObject(entity.result, WealthEnity.class));
    }
}
