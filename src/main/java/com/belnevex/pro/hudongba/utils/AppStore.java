/*
 * Holds process-wide app state as public static fields, such as location, search and sort choices,
 * session cookies, in-memory caches and file paths. It also wraps LoginUtils key/value storage for
 * the signed-in user's details. The getters read storage on every call through
 * MainApplication.appContext, while the setters take a Context. The class initializers also read
 * storage and build paths from appContext, so appContext must be set before the class is first
 * used. Only privateSecret, cookieId and cookieSign are loaded from storage at class load, and the
 * other fields start at their defaults and live only in memory.
 */
package com.belnevex.pro.hudongba.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.belnevex.pro.hudongba.app.MainApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * App应用程序的缓存中心类
 */
public final class AppStore {
    /**
     * Has no initializer, so it stays null until something assigns it.
     */
    public static String cacheDir;// 文件缓存路径

    /**
     * The array reference is final, but callers can still overwrite its elements.
     */
    public static final String[] mathSymbols = {"⋲", "⋳", "⋴", "⋵",
            "⋶", "⋷", "⋸", "⋹",
            "⋺", "⋻", "⋼", "⋽", "⋾", "⋿", "∩", "∈", "∉", "∊", "∋", "∌", "∍",
            "⊄", "⊅", "[/del]",};

    public static String pendingText = "";
    public static Map<String, List<String>> categoryMap = new HashMap<>();
    public static String cityName = "";
    public static String provinceName = "";
    public static String districtName = "";
    public static String streetAddress = "";
    public static String formatAddress = "";
    public static String latitude = "";
    public static String longitude = "";
    public static String locationCode = "";
    public static String clientId = "";// 个推cid
    public static boolean wxLoginPending = false;// 是否正在进行微信登录
    /**
     * Resolved once at class load, so later storage changes do not update it or the paths built
     * from it.
     */
    private static final String externalStorageRoot = Environment
            .getExternalStorageDirectory().getPath(); // 外部存储根目录

    public static final String hudongbaDir = externalStorageRoot + "/hudongba"; // 互动吧文件目录
    public static final String locationDir = hudongbaDir + "/file/location";
    /**
     * getDir creates the private "hudongbapro" directory if needed. The "/file" suffix and the
     * subdirectories below it are only strings and are not created here.
     */
    public static final String privateFilesDir = MainApplication.appContext
            .getDir("hudongbapro", Context.MODE_PRIVATE).getAbsolutePath() + "/file";
    public static final String splashImageDir = privateFilesDir
            + "/splash_image";
    public static final String appIconDir = privateFilesDir + "/app_icon";

    public static final String editorDir = privateFilesDir + "/editor"; // 互动吧编辑器文件存放目录

    // 互动吧发公告图标缓存路径
    public static final String postIconDir = hudongbaDir + "/file/post_icon";

    /**
     * The shared parent of locationDir and postIconDir.
     */
    public static final String fileDir = hudongbaDir + "/file"; // 互动吧文件存放目录

    public static String pendingSecret = "";

    /**
     * Loaded once at class load. saveSecret updates this field and storage together, so the two
     * stay in step.
     */
    public static String privateSecret = LoginUtils.getString(
            MainApplication.appContext, "save_private_secret", "");

    public static boolean isLocationEnabled = false;
    public static boolean isLoading = false;
    public static String userIdCache = "";
    public static String userNameCache = "";
    public static String userHeadCache = "";

    public static String hostId = "0";
    public static String pageCount = "0";

    // 会话id
    public static String cookieId = LoginUtils.getString(
            MainApplication.appContext, "save_cookie_id", "");
    // 会话sign值
    public static String cookieSign = LoginUtils.getString(
            MainApplication.appContext, "save_cookie_sign", "");

    public static boolean isShareEnabled = false;

    public static String defaultCategory = "福利";

    public static String typeCode = "0";

    public static String statusCode = "0";

    /**
     * Raw List type, so elements are not type-checked.
     */
    public static List favoriteList = new ArrayList<>();

    public static List historyList = new ArrayList<>();

    public static String levelCode = "0";

    public static List pendingList = new ArrayList<>();

    /**
     * Contains a {0} positional placeholder in the auth_time parameter, which must be filled in
     * before the URL is used.
     */
    public static String qqLoginUrl = "http://xui.ptlogin2.qq.com/cgi-bin/xlogin?login_text=%E6%8E%88%E6%9D%83&scope=829&_wv=3&appid=YOUR_QQ_LOGIN_APPID&pt_3rd_aid=YOUR_QQ_CLIENT_ID&style=35&s_url=http%3A%2F%2Fconnect.qq.com&refer_cgi=authorize&which=&auth_time={0}&client_id=YOUR_QQ_CLIENT_ID&src=1&state=&response_type=code&scope=&redirect_uri=http%3A%2F%2Fqqweb.qq.com%2Fm%2Fqunactivity%2Fselectqun.html%3F_wv%3D3";// 腾讯qq登录链接

    public static String pendingUrl = "";

    public static String sortType = "0";

    public static String orderType = "0";

    public static String searchKeyword = "";

    public static String lastQuery = "";

    /**
     * A LinkedHashMap keeps bitmaps in insertion order. It has no size limit here, and each bitmap
     * stays held until it is removed.
     */
    public static HashMap<String, Bitmap> bitmapCache = new LinkedHashMap<>();// 图片缓存

    public static HashMap<Integer, String> idNameMap = new LinkedHashMap<>();

    // SharePreferences中存储的默认的userid
    private static String defaultUserId = "";
    /**
     * Fallback returned by several getters when a key is missing. It is empty and never reassigned
     * in this class.
     */
    private static String tempValue = "";
    private static String tempName = "";

    // 本地文件保存的默认的登陆状态
    private static boolean defaultLoginFlag = false;

    /**
     * Only declared here, with a default of false.
     */
    public static boolean isCacheReady = false;

    /**
     * Writes storage and the in-memory privateSecret, so a later read of the field matches what
     * was saved.
     */
    public static void saveSecret(Context context, String secret) {
        LoginUtils.saveString(context, "save_private_secret", secret);
        privateSecret = secret;
    }

    /**
     * Writes storage only. userIdCache is not touched, and getUserId reads the new value on its
     * next call.
     */
    public static void saveUserId(Context context, String userId) {
        LoginUtils.saveString(context, "save_user_Id", userId);
    }

    /**
     * Returns defaultUserId, which is empty, when no user ID has been saved.
     */
    public static String getUserId() {
        return LoginUtils.getString(
                MainApplication.appContext, "save_user_Id", defaultUserId);
    }

    public static void saveUserState(Context context, String userState) {
        LoginUtils.saveString(context, "save_user_state", userState);
    }

    /**
     * State strings are stored as given, and this class does not interpret them.
     */
    public static String getUserState() {
        return LoginUtils.getString(
                MainApplication.appContext, "save_user_state", tempValue);
    }

    public static void saveLoginSign(Context context, String loginSign) {
        LoginUtils.saveString(context, "save_login_sign", loginSign);
    }

    public static String getLoginSign() {
        return LoginUtils.getString(
                MainApplication.appContext, "save_login_sign", tempValue);
    }

    public static void saveUserName(Context context, String userName) {
        LoginUtils.saveString(context, "save_user_name", userName);
    }

    public static String getUserName() {
        return LoginUtils.getString(
                MainApplication.appContext, "save_user_name", tempName);
    }

    public static void saveUserHead(Context context, String userHead) {
        LoginUtils.saveString(context, "save_user_head", userHead);
    }

    public static String getUserHead() {
        return LoginUtils.getString(
                MainApplication.appContext, "save_user_head", tempValue);
    }

    // 发布权限状态
    public static void savePublishAuthState(Context context, String userState) {
        // Despite the parameter name, the value is stored under the publish-permission key, not
        // the user-state key.
        LoginUtils.saveString(context, "save_user_publish_auth_state", userState);
    }

    public static String getPublishAuthState() {
        return LoginUtils.getString(
                MainApplication.appContext, "save_user_publish_auth_state", tempValue);
    }

    // 发布权限申请审核状态
    public static void savePublishApplyValidateState(Context context, String userState) {
        // Review status of a publish-permission application, kept apart from the permission state
        // itself.
        LoginUtils.saveString(context, "save_user_publish_apply_validate_state", userState);
    }

    public static String getPublishApplyValidateState() {
        return LoginUtils.getString(
                MainApplication.appContext, "save_user_publish_apply_validate_state", tempValue);
    }

    /**
     * Write-only within this class, since no matching getter reads "save_user_wechat_name".
     */
    public static void saveUserWechatName(Context context, String wechatName) {
        LoginUtils.saveString(context, "save_user_wechat_name", wechatName);
    }

    public static void saveUserLogin (Context context, boolean isLogin) {
        // Stored as a boolean. isUserLoggedIn reads it and returns false until it has been saved.
        LoginUtils.saveBoolean(context, "user_is_login", isLogin);
    }

    public static boolean isUserLoggedIn () {
        return LoginUtils.getBoolean(
                MainApplication.appContext, "user_is_login", defaultLoginFlag);
    }

    public static String lastMessage = "";
}
