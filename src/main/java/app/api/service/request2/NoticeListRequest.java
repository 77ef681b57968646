/*
 * Loads a page of customer notices from API 2513, starting after a given lastNoticeId, and reports
 * them through onPageLoaded. handleEntity reads the optional hasNextPage flag. It then parses the
 * noticeList array with fastjson into NoticeListEntity objects.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.NoticeListEntity;
import app.api.service.request.BaseRequest;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户通知列表请求：2513
 */
public class NoticeListRequest extends BaseRequest<String> {

    private GenericCallback<NoticeListEntity> callback;

    public NoticeListRequest(){
        setApiMethod("2513");
    }

    public void loadNotices(String lastNoticeId, GenericCallback<NoticeListEntity> callback){
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        params.put("lastNoticeId",lastNoticeId);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        JSONObject result = new JSONObject(entity.result);
        // Without a hasNextPage key the flag stays an empty string. TemplateListRequest defaults
        // to "0" instead, so callers comparing the flag meet both forms.
        String hasNextPage = "";
        if(result.has("hasNextPage")){
            hasNextPage = result.getString("hasNextPage");
        }
        List<NoticeListEntity> noticeEntity = JSON.parseArray(getJsonString(result, "noticeList"), NoticeListEntity.class);
        callback.onPageLoaded(hasNextPage,noticeEntity);
    }

}
