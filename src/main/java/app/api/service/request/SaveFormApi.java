/*
 * Saves a form template by sending each top-level field of a CreationFormEntity as its own
 * parameter. The result string of the reply goes to the callback unparsed.
 */
package app.api.service.request;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.CreationFormEntity;
import app.api.service.entity.SearchEntity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 保存表单模板：2211
 */
public class SaveFormApi extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public SaveFormApi() {
        setApiMethod("2211");
    }

    public void request(CreationFormEntity formEntity, GenericCallback<String> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        // 每个字段一个参数，表单元素以JSON字符串发送
        JSONObject json = JSON.parseObject(JSON.toJSONString(formEntity));
        for (String key : json.keySet()) {
            Object value = json.get(key);
            params.put(key, value instanceof JSON ? ((JSON) value).toJSONString() : String.valueOf(value));
        }

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        // No JSON parsing happens here; whatever text the result holds is passed on.
        callback.onSuccess(entity.result);
    }
}
