/*
 * Uploads a log string as the single logs parameter; no callback is set and handleEntity is empty,
 * so the reply is discarded.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 上传错误日志：2613
 */
public class ErrorLogRequest extends BaseRequest<SearchEntity> {

    public ErrorLogRequest() {
        setApiMethod("2613");
    }

    public void uploadLogs(String logs) {

        params = new HashMap<>();
        // The logs text is sent as passed, with no trimming or size limit applied here.
        params.put("logs", logs);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
    }
}
