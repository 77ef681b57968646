/*
 * Flattens a CreationPartyEntity into one string parameter per top-level field and returns the
 * response parsed as a ShareSettingEntity.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.CreationPartyEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.entity.ShareSettingEntity;
import app.api.service.request.BaseRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 发布、预览或保存活动：2208
 */
public class SubmitPartyRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<ShareSettingEntity> callback;

    public SubmitPartyRequest() {
        setApiMethod("2208");
    }

    public void submit(CreationPartyEntity partyEntity, GenericCallback<ShareSettingEntity> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        // 每个字段一个参数，报名项和奖品以JSON字符串发送
        JSONObject json = JSON.parseObject(JSON.toJSONString(partyEntity));
        for (String key : json.keySet()) {
            Object value = json.get(key);
            // JSON is the parent of both JSONObject and JSONArray, so nested values go out as JSON
            // text, e.g. a list field becomes "[{...}]", while a number 5 becomes "5" through
            // String.valueOf.
            params.put(key, value instanceof JSON ? ((JSON) value).toJSONString() : String.valueOf(value));
        }

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(JSON.parseObject(entity.result, ShareSettingEntity.class));
    }
}
