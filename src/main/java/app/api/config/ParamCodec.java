/*
 * Static helpers for request parameters: they decide which pairs are signed and turn null values
 * into empty strings for sending.
 */
package app.api.config;

/**
 * 请求参数的签名规则与取值
 */
public class ParamCodec {

    /**
     * 参与签名的参数：键和值都不为空
     */
    public static boolean isSignable(String key, String value) {
        return key != null && key.length() > 0 && value != null && value.length() > 0;
    }

    /**
     * 发送前的参数值：空值按空字符串发送，表单编码由OkGo完成
     */
    public static String encodeValue(String value) {
        return value == null ? "" : value;
    }
}
