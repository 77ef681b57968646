/*
 * Loads the main-page information for a publisher id from API 2101 and returns the raw result
 * string through onSuccess.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

import com.belnevex.pro.hudongba.utils.LogUtils;

/**
 * 加载主页面信息：2101
 */
public class PublishUserRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public PublishUserRequest(){
        setApiMethod("2101");
    }

    public void loadPublishUser(String userId, GenericCallback<String> callback){
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        params.put("publishUserId36",userId);

        // Logs the built parameters under the TabMeActivity tag before encoding, so the log shows
        // the values this call sends.
        LogUtils.log("TabMeActivity", params.toString());

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(entity.result);
    }

}
