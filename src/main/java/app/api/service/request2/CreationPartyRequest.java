/*
 * Loads one creation-party record for a template or activity id and delivers it as a
 * CreationPartyEntity. The constructor's sourceCode serves both as the API method and as the
 * switch that picks the parameter key. loadCreationParty stores the callback, builds params and
 * executes. handleEntity later parses the result with fastjson and hands it to that callback.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.CreationPartyEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import com.alibaba.fastjson.JSON;
import com.belnevex.pro.hudongba.utils.CommonUtils;

import java.util.HashMap;

import org.json.JSONException;

public class CreationPartyRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<CreationPartyEntity> creationCallback;
    private String sourceCode;

    public CreationPartyRequest(String sourceCode) {
        setApiMethod(sourceCode);
        this.sourceCode = sourceCode;
    }

    public void loadCreationParty(String id, GenericCallback<CreationPartyEntity> creationCallback) {
        if (creationCallback != null) {
            this.creationCallback = creationCallback;
            setCallback(creationCallback);
        }

        params = new HashMap<>();
        // 接口2310传模板ID，其余传活动ID
        if (CommonUtils.isNotBlank(sourceCode) && sourceCode.equals("2310")) {
            params.put("templateId", id);
        } else {
            params.put("promotionId36", id);
        }

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        CreationPartyEntity creationEntity = JSON.parseObject(entity.result, CreationPartyEntity.class);
        creationCallback.onSuccess(creationEntity);
    }
}
