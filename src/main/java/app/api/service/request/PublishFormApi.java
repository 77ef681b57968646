/*
 * Publishes or previews a form activity. request flattens the CreationFormEntity into one
 * parameter per top-level field, adds formType and sends the request. The reply becomes a
 * ShareSettingEntity.
 */
package app.api.service.request;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.CreationFormEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.entity.ShareSettingEntity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 发布或预览表单活动：2212
 */
public class PublishFormApi extends BaseRequest<SearchEntity> {

    private GenericCallback<ShareSettingEntity> callback;

    public PublishFormApi() {
        setApiMethod("2212");
    }

    public void request(String formType, CreationFormEntity formEntity, GenericCallback<ShareSettingEntity> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        // 每个字段一个参数，表单元素以JSON字符串发送
        JSONObject json = JSON.parseObject(JSON.toJSONString(formEntity));
        // Nested objects and arrays are sent as JSON text, and other values go through
        // String.valueOf; for example, {"title":"A","list":[{"id":"1"}]} gives title=A and
        // list=[{"id":"1"}].
        for (String key : json.keySet()) {
            Object value = json.get(key);
            params.put(key, value instanceof JSON ? ((JSON) value).toJSONString() : String.valueOf(value));
        }
        // It is put after the loop, so it replaces any formType field carried by the entity.
        params.put("formType", formType);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(JSON.parseObject(entity.result, ShareSettingEntity.class));
    }
}
