/*
 * Sends a JSON parameter string to a URL through EntityRequestService. On success the result is
 * cast to String and passed to handleResult. The error, message and completion callbacks take no
 * action.
 */
package com.belnevex.pro.hudongba.utils;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.request2.EntityRequestService;

/**
 * 请求工具类
 */
public class RequestUtils {
    public static void sendRequest(String url, String jsonParams) {
        EntityRequestService service = new EntityRequestService();
        service.request(url, jsonParams, new GenericCallback() {
            @Override
            public void onSuccess(Object result) {
                // The cast assumes the service delivers a String. Any other result type throws
                // ClassCastException.
                handleResult((String) result);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ResultErrorEntity error) {

            }

            @Override
            public void onMessage(String message) {

            }

            public void handleResult(String result) {

            }
        });
    }
}
