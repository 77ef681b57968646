/*
 * Queries an order by trade number against the API method the constructor receives and returns the
 * raw result string through onSuccess. loadTrade and checkTrade build identical parameters, appId
 * and tradeNum. So the server operation depends only on the method code, and a different operation
 * needs a TradeRequest built with a different code.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 订单请求
 */
public class TradeRequest extends BaseRequest<SearchEntity> {

    /**
     * Shared by both load methods, so the result goes to the callback stored most recently.
     */
    private GenericCallback<String> callback;

    /**
     * @param method 接口号
     */
    public TradeRequest(String method) {
        setApiMethod(method);
    }

    public void loadTrade(String tradeNum, GenericCallback<String> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        params.put("appId", "");
        params.put("tradeNum", tradeNum);

        encodeParams();
        execute();
    }

    public void checkTrade(String tradeNum, GenericCallback<String> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        // These are the same two entries as in loadTrade; nothing here tells the two calls apart.
        params.put("appId", "");
        params.put("tradeNum", tradeNum);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(entity.result);
    }

}
