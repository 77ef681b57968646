/*
 * Looks up one user notice by userNoticeId against the API method passed to the constructor and
 * returns the raw result string through onSuccess.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 根据消息ID查看消息
 */
public class UserNoticeRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    /**
     * @param method 接口号
     */
    public UserNoticeRequest(String method) {
        setApiMethod(method);
    }

    public void loadUserNotice(String userNoticeId, GenericCallback<String> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        // The id is the only parameter; params is rebuilt on each call, so earlier values are not
        // resent.
        params.put("userNoticeId", userNoticeId);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(entity.result);
    }

}
