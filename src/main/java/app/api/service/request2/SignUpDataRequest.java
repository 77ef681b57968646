/*
 * Pulls a page of sign-up records for one activity from API 2503. The records are filtered by
 * reward state, verification flag and search word. The raw result string comes back through
 * onSuccess.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONException;

import com.belnevex.pro.hudongba.utils.LogUtils;

/**
 * 拉取报名数据：2503
 */
public class SignUpDataRequest extends BaseRequest {

    private GenericCallback<String> callback;

    public SignUpDataRequest(){
        setApiMethod("2503");
    }

    public void loadSignUpData(String promotionId36, int pageNum, String rewardState,
                               String isVerify, String searchWord, GenericCallback<String> callback){

        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        params.put("promotionId36",promotionId36);
        // The page number is the only non-string input and is converted, so page 1 is sent as "1";
        // the other filters pass through unchanged.
        params.put("pageNum",String.valueOf(pageNum));
        params.put("rewardState",rewardState);
        params.put("isVerify",isVerify);
        params.put("searchWord",searchWord);

        // Logs the parameters under the SignUpDataActivity tag before they are encoded.
        LogUtils.log("SignUpDataActivity", params.toString());

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        callback.onSuccess(entity.result);
    }

}
