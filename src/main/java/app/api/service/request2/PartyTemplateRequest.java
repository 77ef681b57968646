/*
 * Fetches the default details for a new activity with no parameters, and delivers them parsed by
 * fastjson as a CreationPartyEntity.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;
import app.api.service.entity.CreationPartyEntity;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 新建活动的默认信息：2209
 */
public class PartyTemplateRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<CreationPartyEntity> callback;

    public PartyTemplateRequest() {
        setApiMethod("2209");
    }

    public void fetch(GenericCallback<CreationPartyEntity> callback) {
        // A callback is stored and registered with the base class only when it is non-null.
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        // A new empty map is built on every call, so nothing from an earlier fetch is sent again.
        params = new HashMap<>();

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(JSON.parseObject(entity.result, CreationPartyEntity.class));
    }
}
