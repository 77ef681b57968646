/*
 * Requests one page of home activities from API 2807 by page number and returns the unparsed
 * result string through onSuccess.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 加载更多首页活动：2807
 */
public class PageNumRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public PageNumRequest(){
        setApiMethod("2807");
    }

    /**
     * Passing a null callback keeps the one stored by an earlier call.
     */
    public void loadPage(int num, GenericCallback<String> callback){
        if (callback != null ) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        // The page number travels as a string, so num 2 is sent as pageNum="2".
        params.put("pageNum",String.valueOf(num));

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(entity.result);
    }

}
