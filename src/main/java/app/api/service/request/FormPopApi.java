/*
 * Requests the list of form elements that can be added, sending no parameters, and hands the
 * result to the callback as a FormPopEntity.
 */
package app.api.service.request;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.entity.FormPopEntity;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 可添加的表单元素：2210
 */
public class FormPopApi extends BaseRequest<SearchEntity> {

    private GenericCallback<FormPopEntity> callback;

    public FormPopApi() {
        setApiMethod("2210");
    }

    public void request(GenericCallback<FormPopEntity> callback) {
        if (callback != null) {
            // Stored so that handleEntity can reach the same callback once the response arrives; a
            // null argument leaves the previous one in place.
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(JSON.parseObject(entity.result, FormPopEntity.class));
    }
}
