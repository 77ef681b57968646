/*
 * Fetches a form activity's detail and returns it parsed as a CreationFormEntity. The api method
 * given to the constructor also decides which id parameter request sends. The callback stored by
 * request is the one that handleEntity later calls.
 */
package app.api.service.request;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.CreationFormEntity;
import app.api.service.entity.SearchEntity;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 表单活动详情：2204传活动ID，2310传模板ID
 */
public class FormDetailApi extends BaseRequest<SearchEntity> {

    private GenericCallback<CreationFormEntity> callback;
    private String method;

    public FormDetailApi(String method) {
        setApiMethod(method);
        this.method = method;
    }

    public void request(String id, GenericCallback<CreationFormEntity> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        // "2310" sends the id as templateId; any other method, such as "2204", sends it as
        // promotionId36, so request("x") on a "2204" instance puts promotionId36=x.
        if ("2310".equals(method)) {
            params.put("templateId", id);
        } else {
            params.put("promotionId36", id);
        }

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(JSON.parseObject(entity.result, CreationFormEntity.class));
    }
}
