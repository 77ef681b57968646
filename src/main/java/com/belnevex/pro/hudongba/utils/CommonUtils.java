/*
 * Static helpers used across the app: login and double-tap checks, network, version and device
 * queries, date parsing and formatting, a reused custom toast, runtime permission checks,
 * launching WebViewActivity with intent extras, text spans and input limits for views, and
 * buffering of statistics records. Three pieces of static state link the methods. lastClickTime is
 * shared by isFastClick and openFileChooser. One ToastApi instance serves showToast and
 * dismissToast. AppStore.categoryMap is filled by logStatistics and emptied per key by
 * removeInfoCache. Many parsing and query helpers catch their own failures and return a fallback
 * such as "", "0", "-1", null or an empty array instead of throwing.
 */
package com.belnevex.pro.hudongba.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.entity.CopyWriteEntity;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.belnevex.pro.hudongba.activity.mymarketing.WebViewActivity;
import com.belnevex.pro.hudongba.app.MainApplication;
import com.belnevex.pro.hudongba.view.toast.ToastApi;
import com.belnevex.pro.hudongba.view.toast.ToastFactory;
import com.belnevex.pro.hudongba.view.uiview.ClickSpan;
import com.belnevex.pro.hudongba.view.uiview.indicator.IndicatorTabBar;
import com.belnevex.pro.hudongba.view.xrecylerview.DragItemTouchHelper;
import com.meituan.android.walle.WalleChannelReader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常用工具类
 */
@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
public class CommonUtils {

    // Time in milliseconds of the last click that isFastClick let through. It is shared by every
    // caller, so a tap in one place can block a tap elsewhere within the window.
    private static long lastClickTime;

    // The single custom toast that showToast creates once and then reuses, and that dismissToast
    // cancels. It keeps the context it was first made with.
    private static ToastApi loadingDialog;

    /**
     * 判断用户是否登录
     */
    public static boolean isUserLoggedIn() {
        // A user id that is null, empty or only whitespace counts as logged out.
        return isNotBlank(AppStore.getUserId());
    }

    public static boolean isUserLoggedIn(Context context, String module) {
        // Gives the same answer as the no-argument overload; context and module are not read.
        if (isUserLoggedIn()) {
            return true;
        }
        return false;
    }

    /**
     * 判断按钮的重复单击
     *
     * @return true 如果在极快的时间内连续点击;
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        // A click less than 500 ms after the last accepted one is rejected. lastClickTime is then
        // left unchanged, so the window always runs from the last accepted click and steady rapid
        // tapping stays blocked. A gap of 0 ms, or a negative gap after a clock change, counts as
        // a new click.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /*
     * 将十进制数转成三十六进制
     */
    public static String encodeBase36(String userEncoded) {
        // Input that is null, "" or "null" in any letter case gives "". Any other non-numeric text
        // makes Long.valueOf throw NumberFormatException.
        if (isNullOrEmpty(userEncoded))
            return "";

        String userId = userEncoded;
        return toBase36(Long.valueOf(userId));
    }

    // Turns a number into base-36 text by looking up each digit in the table below, least
    // significant digit first. A null or zero value gives "".
    public static String toBase36(Long value) {
        if (value == null) {
            value = Long.valueOf(0);
        }
        String[] temp = {"0", "u", "b", "2", "n", "a", "5",
                "7", "t", "p", "k", "e", "3", "j", "6", "o", "r", "8", "l", "m",
                "y", "4", "q", "c", "g", "z", "i", "1", "h", "v", "9", "d", "w",
                "f", "s", "x",};

        StringBuffer buffer = new StringBuffer("");

        int s = 0;
        // Takes one digit per pass. For 37: 37 % 36 = 1, so temp[1] is appended and value becomes
        // (37 - 1) / 36 = 1. On the next pass temp[1] is appended again and value becomes 0, so
        // the result is two characters.
        while (value != 0) {
            s = Long.valueOf(value % 36).intValue();
            buffer.append(temp[s]);
            value = (value - s) / 36;
        }
        return buffer.toString();
    }

    /**
     * 判断app是否在前台
     */
    public static boolean isAppInForeground(Context context) {
        boolean isInForeground = false;
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();

        // The list can be null when no processes are reported, so that case is treated as not in
        // the foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();
        if (appProcessInfoList == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfoList) {
            // Only a process whose name equals the package name and that has foreground importance
            // counts. Other processes of the same app with a suffixed process name are not
            // matched.
            if (appProcess.processName.equals(packageName) &&
                    appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isInForeground = true;
                break;
            }
        }
        return isInForeground;
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
            return false;
        NetworkInfo netinfo = connectivity.getActiveNetworkInfo();
        // A network that is active but not available still gives false.
        return netinfo != null && netinfo.isAvailable();

    }

    /**
     * 返回网络连接类型
     */
    public static String getNetworkType(Context context) {
        // Returns "1" for Wi-Fi and "0" for mobile data. It returns "-1" when there is no context,
        // no service or no connected network, or for any other network type.
        if (context == null)
            return "-1";
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
            return "-1";
        NetworkInfo mWifi = connectivity.getActiveNetworkInfo();
        String netConnType = "-1";
        if (mWifi != null && mWifi.isConnected()) {
            //这里表示是否网络可用，如果可用则判断是WIFI还是数据流量上网
            if (mWifi.getType() == ConnectivityManager.TYPE_WIFI) {
                netConnType = "1";
            } else if (mWifi.getType() == ConnectivityManager.TYPE_MOBILE) {
                netConnType = "0";
            }
        }
        return netConnType;
    }

    /**
     * 获得当前app的版本号
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            // Any failure, including a name-not-found error, leaves version as "". A null or empty
            // versionName also gives "".
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
            if (version == null || version.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            //"获取版本号失败."
        }
        return version;
    }

    /**
     * 将指定日期的时间转换为毫秒,如"2013-01-01 12:01:01"转换
     */
    public static String dateToMillis(String date, String pattern) {
        // The pattern is parsed outside the try block, so an invalid pattern throws
        // IllegalArgumentException to the caller. Only a date that fails to parse gives "0".
        // Parsing uses the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date aDate;
        String millis;
        try {
            aDate = sdf.parse(date);
            millis = aDate.getTime() + "";
        } catch (ParseException e) {
            e.printStackTrace();
            millis = "0";
        }
        return millis;
    }

    /**
     * 取得系统当前时间,如"2013-01-01 12:01:01"
     */
    public static String formatCurrentTime(String pattern) {
        // Returns "" on any failure, including an invalid pattern.
        String dateTimeStr = "";
        try {
            Date date = new Date();
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat df = new SimpleDateFormat(pattern);
            dateTimeStr = df.format(date);
        } catch (Exception e) {
        }
        return dateTimeStr;
    }

    /**
     * 判断是否为null或空值
     *
     * @param str 需要判断的字符串
     * @return null or empty return true
     */
    public static boolean isNullOrEmpty(String str) {
        // The text "null" in any letter case counts as empty. Whitespace-only text does not,
        // unlike isBlank.
        return str == null || ("".equals(str)) || ("null".equals(str.toLowerCase()));
    }

    /**
     * @param str isNotBlank
     * @return 不是null或空值
     */
    public static boolean isNotBlank(String str) {
        // Text made only of whitespace counts as blank, so " " gives false here and true in
        // isBlank.
        return ((str != null) && !(str.trim()).equals(""));
    }

    public static boolean isBlank(String str) {
        return str == null || "".equals(str.trim());
    }

    /**
     * 输入框获得焦点并弹出软键盘
     */
    public static void initEditText(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The soft input mode is set on the activity's whole window, so it stays in effect for
        // that window after this call.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * dp转换成px
     *
     * @param context Context
     * @param dip     double
     * @return px值
     */
    public static int dpToPx(Context context, double dip) {
        // Rounds half away from zero. At density 2.0, 1.3 dp gives 2.6 + 0.5 = 3.1, which
        // truncates to 3. -1.3 dp gives -2.6 - 0.5 = -3.1, which truncates to -3.
        return (int) ((context.getResources().getDisplayMetrics().density * dip) + (dip >= 0 ? 0.5f : -0.5f));
    }

    /**
     * 判断日期2是否晚于日期1
     */
    public static boolean isDateAfter(String date1, String date2, String pattern) {
        // Equal dates, a parse failure and an invalid pattern all give false.
        try {
            SimpleDateFormat df = new SimpleDateFormat(pattern);
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            return dt2.after(dt1);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        // The top edge of the window's visible frame is used as the status bar height.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * @return 设备id
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        String deviceId = "";
        // Without READ_PHONE_STATE, or when the telephony id is null or empty, it falls back to
        // Settings.Secure.ANDROID_ID.
        if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                deviceId = tm.getDeviceId();
            }
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    /**
     * 自定义Toast样式
     */
    public static void showToast(Context context, int id, int duration) {
        // The resource id is always resolved through the application context, whatever context is
        // passed.
        showToast(context, MainApplication.appContext.getResources().getString(id), duration);
    }

    public static void showToast(Context context, String content, int duration) {
        // A finishing or destroyed activity, as judged by DialogUtil, shows nothing; the application context does.
        if (context instanceof Activity && DialogUtil.isContextInvalid(context))
            return;
        // Only the first call creates the toast with its context. Later calls change just the text
        // and duration of the same instance, so rapid calls replace the shown message instead of
        // queuing new toasts.
        if (loadingDialog == null) {
            loadingDialog = ToastFactory.make(context, content, duration);
        } else {
            loadingDialog.setText(content);
            loadingDialog.setDuration(duration);
        }
        loadingDialog.show();
    }

    /**
     * 隐藏自定义Toast
     */
    public static void dismissToast() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    /**
     * @return 获取手机分辨率 结果为:{width, height}
     */
    public static int[] getScreenSize() {
        // Uses the application context and the default display. Width and height follow the
        // current orientation, so they swap when the device rotates.
        WindowManager wm = (WindowManager) MainApplication.appContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        return new int[]{width, height};
    }

    /**
     * 将字符串转为时间. 时间格式必须为yyyy-MM-dd HH:mm
     *
     * @param dateTimeStr 时间字符串
     * @return dateTime
     */
    @SuppressLint("SimpleDateFormat")
    public static Date parseDateTime(String dateTimeStr) {
        // Returns null when the text does not match "yyyy-MM-dd HH:mm". A null argument is not
        // caught, because only ParseException is handled.
        String pattern = "yyyy-MM-dd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        Date dt = null;

        try {
            dt = sdf.parse(dateTimeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dt;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Below Jelly Bean every permission is treated as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Activity activity, String... permissions) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || checkPermissions(activity, permissions);
    }

    public static boolean checkPermissions(Activity activity, String... permissions) {
        // Fails as soon as any single permission is not granted. An empty list gives true.
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        requestPermissions(activity, "", requestCode, permissions);
    }

    // Both branches make the same request, so the request is made either way. rationaleMessage is
    // not read.
    public static void requestPermissions(Activity activity, String rationaleMessage, int requestCode, String... permissions) {
        if (shouldShowPermissionRationale(activity, permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    // alertDialog and rationaleMessage are not read. The request is made whichever way the
    // rationale check goes.
    public static void requestPermissionsWithDialog(AlertDialog alertDialog, Activity activity, String rationaleMessage, int requestCode, String... permissions) {
        if (shouldShowPermissionRationale(activity, permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    // True only when every permission wants a rationale. An empty list gives true.
    public static boolean shouldShowPermissionRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 打开WebView页面
     */
    public static void openWebView(Context context, String url, String from) {
        // Nothing opens when url is null, "" or "null". The extra keys here and in the overloads
        // below are the names under which WebViewActivity's intent carries them.
        if (isNullOrEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }


    /**
     * 用于webView
     *
     * @param context
     * @param url
     * @param from
     * @param dataId
     */
    public static void openWebViewWithDataId(Context context, String url, String from, String dataId) {
        // Same as openWebView, with the extra "dataId" added.
        if (isNullOrEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("from", from);
        intent.putExtra("dataId", dataId);
        context.startActivity(intent);
    }

    /**
     * 用于webView
     *
     * @param context
     * @param url
     * @param from
     * @param title
     * @param dataId
     */
    public static void openWebViewWithTitle(Context context, String url, String from, String title, String dataId) {
        // Same as openWebViewWithDataId, with the extra "title" added.
        if (isNullOrEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("from", from);
        intent.putExtra("title", title);
        intent.putExtra("dataId", dataId);
        context.startActivity(intent);
    }

    /**
     * 打开推广类webview
     *
     * @param context
     * @param url          地址
     * @param from         来源webview
     * @param title        分享的标题
     * @param promotionId2 推广id分享用的
     * @param promotionUrl 点击分享后的地址
     */
    public static void openPromotionWebView(Context context, String url, String from, String title, String promotionId2, String promotionUrl, String editUrl) {
        // Nothing opens without a url. The promotionId2 argument travels under the key
        // "promotionId36".
        if (isNullOrEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("from", from);
        intent.putExtra("title", title);
        intent.putExtra("promotionId36", promotionId2);
        intent.putExtra("promotionUrl", promotionUrl);
        intent.putExtra("editUrl", editUrl);
        context.startActivity(intent);
    }

    /**
     * 打开推广类webview
     *
     * @param context
     * @param url          地址
     * @param from         来源webview
     * @param title        分享的标题
     * @param promotionId2 推广id分享用的
     * @param promotionUrl 点击分享后的地址
     */
    public static void openPromotionWebViewWithStates(Context context, String url, String from, String title, String promotionId2, String promotionUrl, String editUrl, String states) {
        // Same extras as openPromotionWebView, plus "states".
        if (isNullOrEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("from", from);
        intent.putExtra("title", title);
        intent.putExtra("promotionId36", promotionId2);
        intent.putExtra("promotionUrl", promotionUrl);
        intent.putExtra("editUrl", editUrl);
        intent.putExtra("states", states);
        context.startActivity(intent);
    }

    /**
     * 打开文件选择
     *
     * @param activity
     */
    public static void openFileChooser(Activity activity, int requestCode) throws Exception {
        // Shares the click window with isFastClick, so a file-chooser tap within 500 ms of any
        // other accepted click is ignored.
        if (isFastClick()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type may be picked. CATEGORY_OPENABLE limits the list to content that can be
        // opened as a stream.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, "选择要上传的文件"), requestCode);

    }


    /**
     * 清除资讯流缓存
     *
     * @param type 缓存的键
     */
    public static void removeInfoCache(String type) {
        // Drops every record that logStatistics has buffered under this page key.
        if (AppStore.categoryMap != null) {
            AppStore.categoryMap.remove(type);
        }
    }

    // Builds one statistics record and, only when the cached flag "acache.infoviewoffon" is true,
    // appends its fastjson text to the list kept for page in AppStore.categoryMap. When the flag
    // is off the record is built and then discarded.
    public static void logStatistics(String page, String functionName, String infoId, String functional, String infoId36, String location) {

        /**
         * 资讯埋点
         */
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("name", functionName);
        maps.put("source", "hdbAndroid");
        maps.put("category", infoId);
        maps.put("functional", functional);
        maps.put("agent", ApiConfig.userAgent());
        maps.put("hdbId", CacheHelper.getString(MainApplication.appContext, "clientId", ""));
        maps.put("sortNo", location);
        // The channel id is read from the cache, with "201" when none is stored, and stored as
        // base-36 text through encodeBase36.
        maps.put("areaId36", CommonUtils.encodeBase36(CacheHelper.getString(MainApplication.appContext, "app_channel_id", "201")));
        maps.put("userId36", AppStore.getUserId());
        maps.put("infoId36", infoId36);

        String jsonString = null;
        if (CacheHelper.getBoolean(MainApplication.appContext, "acache.infoviewoffon", false)) {
            // The first record for a page creates its list. Later records are appended to the same
            // list in the map.
            List<String> temp = AppStore.categoryMap.get(page);
            if (temp != null) {
                jsonString = JSON.toJSONString(maps);
                temp.add(jsonString);
            } else {
                temp = new ArrayList<>();
                jsonString = JSON.toJSONString(maps);
                temp.add(jsonString);
                AppStore.categoryMap.put(page, temp);
            }
        }

    }


    public static String getChannel(Context context) {
        // When the Walle reader finds no channel, or returns "null", the fixed name "hudongbapro"
        // is used.
        String channel = WalleChannelReader.getChannel(context);
        if (isNullOrEmpty(channel)) {
            channel = "hudongbapro";
        }
        return channel;
    }

    /**
     * 字符串关联点击事件
     *
     * @param context  Context
     * @param textView TextView
     * @param str      将要被关联事件的全局字符串.
     * @param keywords 关键字符串.keywords必须是str的子串，否则无法关联
     * @param listener OnClickListener
     */
    public static void setClickableSpan(Context context, TextView textView, String str, final String keywords, final View.OnClickListener listener) {


        SpannableString spanStr = new SpannableString(str);
        ClickSpan clickSpan = new ClickSpan(listener);
        // Only the first occurrence of keywords becomes clickable. keywords must be a substring of
        // str, or offset is -1 and setSpan throws.
        int offset = str.indexOf(keywords);

        spanStr.setSpan(clickSpan, offset, offset + keywords.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //前面和后面不包括

        // LinkMovementMethod is what makes the span receive taps. A transparent highlight stops
        // the pressed text from being tinted.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        textView.setText(spanStr);
    }

    /**
     * @param context
     * @param file
     * @return
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context,
                    "com.belnevex.pro.hudongba.fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }


    /**
     * 复制到剪切板
     *
     * @param text CharSequence
     */
    public static void copyToClipboard(Context context, CharSequence text, String content) {
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clip != null) {
            clip.setText(text);       // 复制
            // content must not be null. The toast is shown only when it is not "".
            if (!content.equals("")) {
                ToastUtils.showToast(context, content);
            }
        }
    }

    public static String urlDecode(String str) {
        if (str == null) {
            return "";
        }
        String strDecoder = str;
        try {
            // A "+" decodes to a space. Text with a malformed "%" sequence, such as an already
            // decoded "100%", is returned as it is.
            strDecoder = URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return strDecoder;
    }

    /**
     * urlencode编码
     *
     * @param str
     * @return
     */
    public static String urlEncode(String str) {
        if (str == null) {
            return "";
        }
        String strEncoder = "";
        try {
            // Spaces become "+" and non-ASCII characters become UTF-8 percent escapes. A null
            // argument gives "" instead of throwing.
            strEncoder = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strEncoder;
    }

    /**
     * 序列化为JSON
     *
     * @return
     */
    public static String toJson(Object obj) {
        String result = "";
        // A new Gson instance is made on each call.
        Gson gson = new Gson();
        result = gson.toJson(obj);
        return result;
    }

    /**
     * 返回两个日期的时间差
     *
     * @param startTime
     * @param endTime
     * @return long[day, hour, min]
     */
    public static long[] timeDifference(String startTime, String endTime) {
        // Both times must be in "yyyy-MM-dd HH:mm" form. On a parse failure the empty array is
        // returned, so callers must check the length before indexing.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Date startDate; //开始时间
        Date endDate;  //  结束时间
        long[] diff = {};

        try {
            startDate = df.parse(startTime);
            endDate = df.parse(endTime);

            long startTimeL = startDate.getTime();
            long endTimeL = endDate.getTime();
            long timeDiff = endTimeL - startTimeL;
            // 获得两个时间的毫秒时间差异
            long day = timeDiff / (24 * 3600 * 1000);          // 计算差多少天
            long hour = timeDiff % (24 * 3600 * 1000) / (3600 * 1000); // 计算差多少小时
            long min = timeDiff % (24 * 3600 * 1000) % (3600 * 1000) / (60 * 1000);// 计算差多少分钟

            diff = new long[]{day, hour, min};

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return diff;
    }

    /***
     * 判断email是否合法
     */
    public static boolean isEmail(String email) {
        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * 获取底部菜单的view
     *
     * @param bar
     * @param index
     * @return activityTab 标题的文本view
     */
    public static TextView getTabTextView(IndicatorTabBar bar, int index) {
        // Expects each tab view to be a FrameLayout whose first child is a TextView. Any other
        // layout throws ClassCastException.
        TextView activityTab = (TextView) ((FrameLayout) bar.getTabView(index)).getChildAt(0);
        return activityTab;
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dipToPixel(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating, so only values of zero or more round to nearest. dpToPx also
        // rounds negative values correctly.
        return (int) (dpValue * scale + 0.5f);
    }

    // Lets the user reorder items by dragging and remove them by swiping. Both actions change
    // objects in place, so objects must be the list the adapter shows.
    public static void setupDragAndSwipe(RecyclerView recyclerView, List<?> objects, final RecyclerView.Adapter<?> adapter, PagerAdapter pagerAdapter) {
        DragItemTouchHelper.DragCallback callback = new DragItemTouchHelper.DragCallback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The second flag set depends on whether the list uses a GridLayoutManager.
                return makeMovementFlags(2,
                        recyclerView.getLayoutManager() instanceof GridLayoutManager ? 15 : 3);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                final int fromPosition = source.getAdapterPosition();
                final int toPosition = target.getAdapterPosition();
                // Moves the item one swap at a time, so the items between shift by one place.
                // Moving from 1 to 3 swaps (1,2) and then (2,3): the item from 1 ends at 3 and the
                // old items 2 and 3 move up.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        // A target past the end of the list gives false before any swap is made,
                        // so the list and adapter stay unchanged.
                        if (toPosition >= objects.size()) {
                            return false;
                        }
                        Collections.swap(objects, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(objects, i, i - 1);
                    }
                }
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder source, int direction) {
                int position = source.getAdapterPosition();
                // The item is removed from the shared list before both adapters are told. The
                // pager adapter is fully refreshed, and the RecyclerView gets a single removal
                // animation.
                objects.remove(position);
                pagerAdapter.notifyDataSetChanged();
                adapter.notifyItemRemoved(position);
            }
        };

        new DragItemTouchHelper(callback).attachToRecyclerView(recyclerView);
    }

    /**
     * 判断字符串是否是一个网址
     *
     * @param url
     * @return
     */
    public static boolean isUrl(String url) {
        Pattern pattern = Pattern.compile(
                "(((https|http)?://)?([a-z0-9]+[.])|(www.))"
                        + "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)".trim());

        // The whole trimmed string must match, not just a part of it. A null url throws
        // NullPointerException. Path segments may not contain commas, semicolons or CJK
        // ideographs.
        Matcher matcher = pattern.matcher(url.trim());

        boolean tag = matcher.matches();
        if (tag) {
            return true;
        } else {
            return tag;

        }

    }

    /**
     * 判断两个集合是否一样
     *
     * @param list1
     * @param list2
     * @return
     */
    public static boolean isSameElements(List list1, List list2) {
        // Compares by membership only, ignoring order and how often each element occurs. [a, a, b]
        // and [a, b, b] have the same size and each contains all of the other's elements, so they
        // count as the same.
        if (list1 == list2) {
            return true;
        }
        if (list1 == null && list2 == null) {
            return true;
        } else if (list1 == null || list2 == null) {
            return false;
        }
        // The size check comes first and cheaply rules out lists of different length. The two
        // contains loops then cost O(n²) for ordinary lists.
        if (list1.size() != list2.size()) {
            return false;
        }
        //调用每个集合实现类的contains方法
        for (Object aList1 : list1) {
            if (!list2.contains(aList1)) {
                return false;
            }
        }
        //反向再判断一次
        for (Object aList2 : list2) {
            if (!list1.contains(aList2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 限制editText只能输入两位小数
     *
     * @param editText 需要限制的editText
     */
    public static void limitDecimalInput(final EditText editText) {
        //只能输入两位小数并不只能输入数字及小数点
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);//设置输入类型


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, final int start, int before, int count) {
                //删除“.”后面超过2位后的数据
                if (s.toString().contains(".")) {
                    // Cuts the text to two digits after the point. "12.345" has its point at index
                    // 2, and 6 - 1 - 2 = 3 > 2, so it becomes subSequence(0, 5) = "12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                }
                //如果"."在起始位置,则起始位置自动补0
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    editText.setText(s);
                    editText.setSelection(2);
                }

                //如果起始位置为0,且第二位跟的不是".",则无法后续输入
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        editText.setText(s.subSequence(0, 1));
                        editText.setSelection(1);
                        return;
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //限制金额最大值9999
                if (s.length() >= 3 && Double.valueOf(s.toString()) > 9999) {
                    editText.setText("9999");
                }
            }

        });
    }

    /**
     * 将后台返回的点击内容和颜色内容转换成SpannableString, 并作相应的点击事件
     *
     * @param context
     * @param json
     * @return
     */
    public static SpannableString buildSpannableFromJson(final Context context, String json) {
        // Expects a JSON array of objects that each have "value", "br", "color" and "link". Any
        // missing key, bad JSON or unparsable color is caught, and null is returned.
        SpannableString spannableString = null;
        try {
            JSONArray jsonArray = new JSONArray(json);
            JSONObject jsonObject;
            StringBuffer textStrBuffer = new StringBuffer();
            final List<CopyWriteEntity> colorEntityList = new ArrayList<>();
            final List<CopyWriteEntity> deeplinkEntityList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                String text = jsonObject.getString("value");
                boolean isGoToNext = jsonObject.getBoolean("br");
                String colorStr = jsonObject.getString("color");
                String deepLink = jsonObject.getString("link");
                // When br is true, a line break follows the segment's text. The break is not part
                // of the segment text used for span matching below.
                if (isGoToNext) {
                    textStrBuffer.append(text);
                    textStrBuffer.append("\n");
                } else {
                    textStrBuffer.append(text);
                }
                if (isNotBlank(colorStr)) {
                    CopyWriteEntity entity = new CopyWriteEntity();
                    entity.colors = colorStr;
                    entity.texts = text;
                    colorEntityList.add(entity);
                }
                if (isNotBlank(deepLink)) {
                    CopyWriteEntity entity = new CopyWriteEntity();
                    // The link is stored in the entity's colors field. onLinkClicked reads it from
                    // there.
                    entity.colors = deepLink;
                    entity.texts = text;
                    deeplinkEntityList.add(entity);
                }
            }
            // Two spaces are added after the text. The span offsets below are computed against the
            // string without them, so they stay valid.
            spannableString = new SpannableString(textStrBuffer.toString() + "  ");
            //设置字体的颜色
            if (colorEntityList.size() > 0) {
                int start = 0;
                for (int i = 0; i < colorEntityList.size(); i++) {
                    // Each span is placed at the first occurrence of its segment text in the
                    // joined string. If two segments have the same text, both spans land on the
                    // first one. The color is written without "#", which is added here.
                    start = textStrBuffer.toString().indexOf(colorEntityList.get(i).texts);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#" + colorEntityList.get(i).colors)),
                            start, start + colorEntityList.get(i).texts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            //设置点击的事件
            if (deeplinkEntityList.size() > 0) {
                int starts = 0;
                for (int i = 0; i < deeplinkEntityList.size(); i++) {
                    starts = textStrBuffer.toString().indexOf(deeplinkEntityList.get(i).texts);
                    // The index is copied into a final local so the lambda can find its link entry
                    // when tapped.
                    final int position = i;
                    spannableString.setSpan(
                            new ClickSpan(v ->
                                    onLinkClicked(context, deeplinkEntityList, position, v)),
                            starts, starts + deeplinkEntityList.get(i).texts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();


        }
        return spannableString;
    }

    private static void onLinkClicked(Context context, List<CopyWriteEntity> deeplinkEntityList, int position, View v) {
        // The stored link is appended to ApiConfig.webHostUrl, so it must be a path relative to it.
        String url = ApiConfig.webHostUrl + deeplinkEntityList.get(position).colors;
        openWebView(context, url, "");
    }

    public static void handleTimeEvent(Context context, long time) {
    }


}
