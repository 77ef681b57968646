/*
 * Holds process-wide API settings and a signing helper for request parameters. When the class is
 * first loaded, the static block writes the host for the chosen environment into encrypted cache
 * and sets the debug and log flags. It then reads the cache back into realmUrl and appBaseUrl, and
 * request classes prepend appBaseUrl to method names. signParams adds common fields to a caller's
 * map, takes the client id from memory or cache, and signs the map through RequestSigner.
 */
package app.api.config;

import android.os.Build;

import com.belnevex.pro.hudongba.app.MainApplication;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.CacheHelper;
import com.belnevex.pro.hudongba.utils.CommonUtils;

import java.io.IOException;
import java.util.Map;

/**
 * 接口配置
 */
public class ApiConfig {

    /**
     * 统计地址
     */
    public static String statisticsUrl = "https://admin-bi.app.example/v1/statistics/";
    /**
     * 在接口中获取到的唯一标示
     */
    public static String clientId = "";
    public static String extraValue;
    /**
     * 默认空字符串
     */
    public static String emptyDefault = "";
    /**
     * 环境选择，决定写入缓存的请求域名
     * 0:测试域名
     */
    public static int environment = 2;
    /**
     * 调试开关
     */
    public static boolean debugMode;
    /**
     * 随环境设置的开关
     */
    public static boolean logEnabled;

    /**
     * 缓存中读取的值
     */
    public static String webHostUrl;
    /**
     * 请求域名 ajax_realm
     */
    public static String realmUrl;
    /**
     * 请求地址 app/
     */
    public static String appBaseUrl;

    /**
     * 签名
     *
     * @param method    接口
     * @param params    请求参数
     * @param appKey    未使用
     * @param appSecret 签名密钥，未登录时置空
     * @return 加入签名后的参数
     */
    public static Map<String, String> signParams(String method, Map<String, String> params, String appKey, String appSecret) {
        // Changes and returns the caller's own map. The signature is computed after the common
        // fields are in place and is then stored under "sign", so it does not cover itself.
        params.put("method", method);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("app_key", "102");

        params.put("", "1.0.0");

        if (!params.containsKey("uid")) {
            params.put("uid", AppStore.getUserId());
        }
        // Falls back to the cached id while the in-memory one is still empty.
        params.put("clientId", "" + ("".equals(clientId) ? CacheHelper.getString(MainApplication.appContext, "clientId", "") : clientId));
        // With no logged-in user, the map is signed with an empty secret.
        if (CommonUtils.isBlank(AppStore.getUserId())) {
            appSecret = "";
        }
        String sign = "";
        try {
            sign = RequestSigner.buildSign(params, appSecret);
        } catch (IOException e) {
            e.printStackTrace();
        }
        params.put("sign", sign);
        return params;
    }

    /**
     * 设置User-Agent
     *
     * @return User-Agent
     */
    public static String userAgent() {
        // For model M and SDK string 30 this gives "ModelM,AndroidSDK30,APP1.0.0," followed by the
        // fixed name and version segment.
        String userAgent = "Model" + Build.MODEL + ","
                + "AndroidSDK" + Build.VERSION.SDK + ","
                + "APP" + "1.0.0" + ","
                + "Sample.Pro/" + "1.0.0";
        return userAgent;
    }

    static {
        // Runs after the field initializers above, so environment already holds its value.
        // MainApplication.appContext must be set before anything first touches this class.
        switch (environment) {

            case 0://测试域名
                CacheHelper.putEncryptedData(MainApplication.appContext, "", "");
                CacheHelper.putEncryptedData(MainApplication.appContext, "ajax_realm", "http://test-gateway.app.example");
                debugMode = false;
                logEnabled = true;
                break;
            case 1:
                CacheHelper.putEncryptedData(MainApplication.appContext, "", "");
                CacheHelper.putEncryptedData(MainApplication.appContext, "ajax_realm", "");
                debugMode = false;
                logEnabled = true;
                break;
            case 2:
                CacheHelper.putEncryptedData(MainApplication.appContext, "", System.getProperty("ajax_realm", ""));
                CacheHelper.putEncryptedData(MainApplication.appContext, "ajax_realm", System.getProperty("ajax_realm", ""));
                debugMode = false;
                logEnabled = false;
                break;
        }
        webHostUrl = CacheHelper.getEncryptedData(MainApplication.appContext, "", "");
        realmUrl = CacheHelper.getEncryptedData(MainApplication.appContext, "ajax_realm", "");
        // A realm of R gives R/app/, and setApiMethod appends the method name to that.
        appBaseUrl = realmUrl + "/app/";
    }
}
