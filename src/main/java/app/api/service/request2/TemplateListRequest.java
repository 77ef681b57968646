/*
 * Loads a page of templates from the API method given to the constructor, filtered by promotion
 * type, category, tag and example id. It reports them through onPageLoaded. handleEntity reads the
 * hasNextPage flag. It then parses the templateList array with fastjson into TemplateListEntity
 * items, the type that PlayTypeListAdapter binds.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.entity.TemplateListEntity;
import app.api.service.request.BaseRequest;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取模板列表
 */
public class TemplateListRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<TemplateListEntity> callback;

    public TemplateListRequest(String method) {
        setApiMethod(method);
    }

    public void loadTemplateList(String promotionType, String pageNum, String categoryId, String tagId, String exampleId, GenericCallback<TemplateListEntity> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        params.put("categoryId", categoryId);
        params.put("tagId", tagId);
        // All five filters, pageNum included, arrive as strings and are put in unchanged.
        params.put("pageNum", pageNum);
        params.put("exampleId", exampleId);
        params.put("promotionType", promotionType);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        JSONObject result = new JSONObject(entity.result);
        // A response without hasNextPage is reported as "0", so callers receive "0" rather than an
        // empty string when the flag is missing.
        String hasNextPage = "0";
        if (result.has("hasNextPage")) {
            hasNextPage = result.getString("hasNextPage");
        }
        List<TemplateListEntity> templateListEntity = JSON.parseArray(getJsonString(result, "templateList"), TemplateListEntity.class);
        callback.onPageLoaded(hasNextPage, templateListEntity);
    }
}
