package app.api.service.callback;

import app.api.service.entity.ResultErrorEntity;

/**
 * API结果回调
 */

public interface ResultCallback {
    /**
     * 完成
     */
    void onComplete();

    /**
     * 消息
     *
     * @param result 请求结果
     */
    void onMessage(String result);

    /**
     * 错误
     *
     * @param errorEntity 错误
     */
    void onError(ResultErrorEntity errorEntity);
}
