/*
 * Holds an error returned by the server; each field starts as an empty string rather than null.
 */
package app.api.service.entity;

import java.io.Serializable;

/**
 * 接口返回的错误信息
 */
public class ResultErrorEntity implements Serializable {
    /**
     * 错误码，116为登录失效
     */
    public String errorCode = "";
    /**
     * 错误描述
     */
    public String errorDescribe = "";
    /**
     * 错误上下文
     */
    public String errorContext = "";
    /**
     * 服务器时间
     */
    public String serverTime = "";

    @Override
    public String toString() {
        // Printing or concatenating the entity yields just the description.
        return errorDescribe;
    }
}
