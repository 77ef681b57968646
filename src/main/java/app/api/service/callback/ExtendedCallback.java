package app.api.service.callback;

import app.api.service.entity.ResultErrorEntity;

/**
 * 扩展的结果回调
 */
public interface ExtendedCallback extends ResultCallback {

    /**
     * 分享用的参数
     */
    void onSubmit(String detailUrl, String shareTitle, String weixinDesc, String sinaDesc, String sinaDetail, String shareID, String shareUrl);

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
