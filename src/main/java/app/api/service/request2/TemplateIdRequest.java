/*
 * Sends a templateId to API 2516 and returns the unparsed result string through onSuccess.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 创建编辑模版：2516
 */
public class TemplateIdRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public TemplateIdRequest(){
       setApiMethod("2516");
    }

    public void loadTemplate(String templateId, GenericCallback<String> callback){
        // A null callback keeps the one stored by an earlier call, which handleEntity then uses.
        if (callback != null ) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        // The parameters match TemplateInfoRequest's; only the method code differs, 2516 here and
        // 2800 there.
        params.put("templateId",templateId);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(entity.result);
    }

}
