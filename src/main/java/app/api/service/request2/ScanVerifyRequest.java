/*
 * Looks up verification info for a scanned or typed code by sending a type and the content, and
 * passes the raw result string to the callback.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 扫码或兑换码查询核销信息：2505
 */
public class ScanVerifyRequest extends BaseRequest<SearchEntity> {

    private GenericCallback<String> callback;

    public ScanVerifyRequest() {
        setApiMethod("2505");
    }

    public void send(String type, String content, GenericCallback<String> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        // Both values are sent as given, with no check on type or content here.
        params.put("type", type);
        params.put("content", content);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(entity.result);
    }
}
