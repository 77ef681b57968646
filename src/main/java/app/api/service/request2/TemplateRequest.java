/*
 * Loads one template through API method "2801", sending its id as templateId, and forwards the raw
 * result string to onSuccess unchanged.
 */
package app.api.service.request2;

import app.api.service.request.BaseRequest;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;

import java.util.HashMap;

import org.json.JSONException;

public class TemplateRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public TemplateRequest() {
        setApiMethod("2801");
    }

    public void loadTemplate(String id, GenericCallback<String> cb) {
        if(cb != null) {
            callback = cb;
            setCallback(cb);
        }
        // The map is rebuilt per call, so calling loadTemplate again on the same instance sends
        // only the new templateId.
        params = new HashMap<>();
        params.put("templateId", id);
        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity baseEntity) throws JSONException {
        callback.onSuccess(baseEntity.result);
    }
}
