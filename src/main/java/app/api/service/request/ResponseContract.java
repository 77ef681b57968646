/*
 * Declares the four callbacks that the request classes call from dispatch: start, structured
 * error, plain message, and success with a parsed BaseEntity.
 */
package app.api.service.request;

import app.api.service.entity.BaseEntity;
import app.api.service.entity.ResultErrorEntity;

/**
 * 请求回调接口
 *
 */
public interface ResponseContract<T> {

    interface ResponseListener<T> {
        /**
         * 请求开始回调
         */
        void onStart();

        /**
         * 请求出错回调
         */
        void onError(ResultErrorEntity error);

        /**
         * 请求出错消息回调
         */
        void onMessage(String errorMessage);

        /**
         * 请求成功回调
         */
        void onSuccess(BaseEntity data);
    }
}
