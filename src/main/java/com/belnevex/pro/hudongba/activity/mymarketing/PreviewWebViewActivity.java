/*
 * Hosts a WebView that loads the page named by the "url" extra and exposes a JavaScript bridge
 * (HudongbaProJS) whose messages reach handleJsMessage on the main thread through a weakly-held
 * Handler. Each message's "type" picks a native step: an editor screen, a text dialog, a map
 * picker or an image picker plus upload. The outcome returns through onActivityResult or the
 * upload callback and is pushed back into the page by calling ProJsForApp.getData with that type
 * and an encoded payload. The dataType field carries the type across this round trip, so a newer
 * message replaces it before an older result comes back. File-chooser requests use request code
 * 48082 and a stored callback that is answered with the picked Uri or with null.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.MapDataBean;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.UpLoadImageEntity;
import app.api.service.request2.ImageUploadService;

import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.gaogemap.GaodeMapActivity;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.utils.FileBase64Util;
import com.belnevex.pro.hudongba.utils.HudongbaProJS;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.view.ProgressAnimator;
import com.belnevex.pro.hudongba.view.imagepicker.GlideImageLoader;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGrid2Activity;
import com.lzy.imagepicker.view.CropImageView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class PreviewWebViewActivity extends BaseActivity implements OnClickListener {
    private static final String TAG = "PreviewWebViewActivity";
    /**
     * Read from the "url" extra in initMonitoring and loaded once, as the last step of that
     * method.
     */
    private String url;//需要加载的参数
    private WebView webView;

    private com.lzy.imagepicker.ImagePicker imagePicker;

    private View progressView;
    private TextView titleText;
    private LinearLayout backButton;

    private TextView skipButton; // 跳转按钮

    private ProgressAnimator progressHelper;

    private ValueCallback<Uri> filePathCallback;
    /**
     * Pending chooser callback from onShowFileChooser; it is answered and set to null in
     * onActivityResult for code 48082, or at once if the chooser cannot be opened, so the page is
     * not left waiting.
     */
    private ValueCallback<Uri[]> filePathCallbacks;

    /**
     * Appended to the app's internal files directory to form the path used for both the WebView
     * database and the app cache.
     */
    protected final String cacheDirName = "/webcache";
    /**
     * Built during construction on the main thread, before initMonitoring passes it to the bridge,
     * so bridge messages are handled on that thread.
     */
    private Handler handler = new MessageHandler(this);
    /**
     * Name under which the HudongbaProJS object is visible to page scripts.
     */
    protected final String jsBridgeName = "ProJsBridge";
    private PageViewClient webViewClient;
    /**
     * Copied from the "from" extra when present; stays empty otherwise.
     */
    private String fromSource = "";

    /**
     * Filled by a "map" message and reused when request 20022 returns, so any fields the map
     * screen does not send back are kept in the JSON returned to the page; that result expects a
     * prior "map" message.
     */
    private MapDataBean mapData;


    /**
     * No-op sink for evaluateJavascript results; the page's return value is discarded.
     */
    private static void ignoreResult(String value) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //沉浸式状态栏
        StatusBarUtil.setColor(this, getResources().getColor(R.color.theme_color_15), 0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The layout must be set before initMonitoring, which looks up its views by id.
        setContentView(R.layout.activity_web_view);
        initMonitoring();
    }

    @Override
    public void onClick(View v) {
        // Only the back area uses this listener; the skip button has its own.
        if (v.getId() == R.id.layout_title_bar_back) {
            finishWithAnimation();
        }
    }

    /**
     * Called by MessageHandler for each bridge message. Messages carrying obj are dropped;
     * otherwise the Bundle's "type" selects the action and "data" is its payload. Request codes
     * are 100 for sort, 101 for quick, 102 for img, 103 for textBox and 20022 for map; "text" is
     * answered directly from a dialog. An unknown type starts nothing but still overwrites
     * dataType.
     */
    protected void handleJsMessage(Message msg) {
        int what = msg.what;
        if (msg.obj != null) {
            // shareType's message: its payload sits in obj and it has no type
            return;
        }
        Bundle bundle = msg.getData();
        // Stored before branching so later replies from onActivityResult or uploadImage are tagged
        // with this type.
        dataType = bundle.getString("type");
        String data = bundle.getString("data");
        if (dataType.equals("sort")) {
            Intent intent = new Intent(this, ChangePicOrderActivity.class);
            intent.putExtra("type", dataType);
            intent.putExtra("data", data);
            startActivityForResult(intent, 100);
        } else if (dataType.equals("text")) {
            DialogUtil2.showH5EditDialog(this, data, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The typed text is URL-encoded and sent inside double quotes as the second
                    // getData argument.
                    String du = DialogUtil2.getInputText();
                    evaluateScript("javascript:ProJsForApp.getData(\"text\",\""
                            + CommonUtils.urlEncode(du) + "\");");
                    DialogUtil2.dismissDialog();
                }
            });
        } else if (dataType.equals("quick")) {
            Intent intent = new Intent(this, ChangeImgOrTextActivity.class);
            intent.putExtra("type", dataType);
            intent.putExtra("data", data);
            startActivityForResult(intent, 101);
        } else if (dataType.equals("map")) {
            // The payload arrives URL-encoded, so it is decoded before Gson parses it into
            // MapDataBean.
            mapData = new Gson().fromJson(CommonUtils.urlDecode(data), MapDataBean.class);
            Intent intent = new Intent(this, GaodeMapActivity.class);
            intent.putExtra("eventFrom", "release_party");
            intent.putExtra("position", "");
            intent.putExtra("lat", mapData.getLatitude());
            intent.putExtra("lon", mapData.getLongitude());
            startActivityForResult(intent, 20022);
        } else if (dataType.equals("textBox")) {
            Intent intent = new Intent(this, EditFormActivity.class);
            intent.putExtra("type", dataType);
            intent.putExtra("data", data);
            startActivityForResult(intent, 103);
        } else if (dataType.equals("img")) {
            // 按比例设置裁剪尺寸
            openImagePicker(data, 250);
            // The picker singleton is configured by openImagePicker just before this, with data
            // read as a width-to-height ratio: "1.5" gives a 375 by 250 dp crop box.
            startActivityForResult(new Intent(this, ImageGrid2Activity.class), 102);
        }

    }


    /**
     * Defaults to "text"; shared by handleJsMessage and every reply path below.
     */
    private String dataType = "text"; // 当前处理的是什么操作

    /**
     * The file-chooser result is handled before the null-data check because a cancelled chooser
     * still has to answer its callback. After that, a missing Intent ends processing, map results
     * need resultCode 20022, image results are uploaded, and every other code forwards the "data"
     * string extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 48082) {
            if (filePathCallbacks != null) {
                // Only a successful pick with an Intent yields a Uri; otherwise null is passed,
                // which tells the WebView nothing was chosen.
                Uri picked = resultCode == RESULT_OK && data != null ? data.getData() : null;
                filePathCallbacks.onReceiveValue(picked == null ? null : new Uri[]{picked});
                filePathCallbacks = null;
            }
            // filePathCallbacks is already null here, so this only answers the single-Uri callback
            // if one is set.
            clearFileCallbacks();
            return;
        }
        // Without an Intent no payload exists, so all remaining branches are skipped.
        if (data == null) {
            return;
        }

        // A 20022 request with any other result code falls through to the generic "data" branch
        // below.
        if (requestCode == 20022 && resultCode == 20022) {
            double lat = data.getDoubleExtra("lat", 0.0);
            double lon = data.getDoubleExtra("lon", 0.0);
            String name = data.getStringExtra("addressName");
            String city = data.getStringExtra("addressCity");
            mapData.setLatitude(lat);
            mapData.setLongitude(lon);
            // City and name are joined with no separator, for example "CityA" and "Road 5" become
            // "CityARoad 5".
            mapData.setAddress(city + name);

            String json = new Gson().toJson(mapData);
            // The JSON is URL-encoded and passed inside single quotes; the page receives it still
            // encoded.
            evaluateScript("javascript:ProJsForApp.getData(\"" + dataType + "\",'" + CommonUtils.urlEncode(json) + "');");
            return;
        }

        if (requestCode == 102) {
            // Only the first selected item is uploaded, and multi-select is turned off in
            // openImagePicker.
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (images != null) {
                uploadImage(images.get(0).path); // 需要上传图片
            }
            return;
        }

        // Results for codes 100, 101, 103 and any other code arrive here; a missing "data" extra
        // sends nothing.
        String resultData = data.getStringExtra("data");
        if (resultData == null) {
            return;
        }
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not reached in
            // practice.
            evaluateScript("javascript:ProJsForApp.getData(\"" + dataType + "\",'" + URLEncoder.encode(resultData, "UTF-8") + "');");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Wires the title bar, reads the extras, sets up the progress bar, configures the WebView,
     * attaches the bridge and both clients, and loads the url last so all of them apply to the
     * first load.
     */
    @SuppressWarnings({"deprecation", "unused"})
    private void initMonitoring() {
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (LinearLayout) findViewById(R.id.layout_title_bar_back);
        backButton.setOnClickListener(this);

        skipButton = (TextView) findViewById(R.id.btn_title_bar_skip);
        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Opens a separate web page through CommonUtils.openWebView instead of this
                 // WebView.
                 CommonUtils.openWebView(PreviewWebViewActivity.this, "http://test.editor.example/temeditor/50", "");

            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
        }

        if (intent.hasExtra("from")) {
            fromSource = intent.getStringExtra("from");
        }
        // Blanks "from" on the activity's own intent after reading it, so a later getIntent() sees
        // "" for that key.
        intent.putExtra("from", "");

        progressView = findViewById(R.id.p);
        // The progress bar spans the full display width in pixels and is 1 dp high after
        // conversion.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        progressHelper = new ProgressAnimator(progressView, width)
                .setBarHeight(CommonUtils.dipToPixel(PreviewWebViewActivity.this, 1));

        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        CookieManager.getInstance().setAcceptCookie(true);
        webSettings.setJavaScriptEnabled(true);
        // The bridge receives the handler, so JavaScript calls turn into Messages processed by
        // handleJsMessage.
        webView.addJavascriptInterface(new HudongbaProJS(this, handler), jsBridgeName);

        webSettings.setUseWideViewPort(true); // 设有适大屏幕

        webSettings.setLoadWithOverviewMode(true); // 自适应屏幕

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染优先级

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 默认缓存模式

        webSettings.setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content modes exist only from Lollipop; this lets an HTTPS page load some HTTP
            // content.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // 开启cache
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // Database and app cache share one directory under the internal files directory.
            webSettings.setDatabaseEnabled(true);
            String cacheDirPath = this.getFilesDir().getAbsolutePath() + cacheDirName;
            webSettings.setDatabasePath(cacheDirPath);
            webSettings.setAppCachePath(cacheDirPath);
            webSettings.setAppCacheEnabled(true);
        }

        webSettings.setGeolocationEnabled(true);
        // 开启DOM storage API 功能
        webSettings.setDomStorageEnabled(true);

        webViewClient = new PageViewClient();
        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(new ChromeClient());

        // Loaded only after the settings, clients and bridge are in place.
        webView.loadUrl(url);
    }


    @Override
    protected void onResume() {

        // WebView.onResume is invoked through reflection, and any failure is only printed, so the
        // activity still resumes.
        try {
            Method method = webView.getClass().getMethod("onResume");
            method.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            // Same reflective pattern for WebView.onPause, run before super.onPause.
            Method method = webView.getClass().getMethod("onPause");
            method.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued bridge messages so none reach handleJsMessage after the WebView is
        // destroyed.
        handler.removeCallbacksAndMessages(null);

        if (webView != null) {
            // The view is hidden and its children removed before destroy() frees the WebView.
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
        }

    }

    @Override
    public void onBackPressed() {
        // The back action first walks the WebView's history and closes the screen only when none
        // is left.
        if (webView.canGoBack()) {
            //返回上一页面
            webView.goBack();
        } else {
            //关闭页面
            finishWithAnimation();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same rule for the back key; when no history remains, it finishes and still passes the
        // event to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();//返回上一页面
                return true;
            } else {
                finishWithAnimation();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void finishWithAnimation() {
        finish();
        // Called right after finish() so the exit uses the push animations.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * Before KitKat the script runs as a "javascript:" URL through loadUrl; from KitKat it goes
     * through evaluateJavascript. Callers include the "javascript:" prefix for both paths.
     */
    private void evaluateScript(String data) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl(data);
        } else {
            webView.evaluateJavascript(data, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    ignoreResult(value);
                }
            });
        }
    }

    /**
     * Mostly keeps WebViewClient defaults; it changes only error handling and link navigation.
     */
    private class PageViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient behaviour cancels the load on an SSL error.
            super.onReceivedSslError(view, handler, error);
        }

        /**
         * 拦截页面内的所有跳转，不加载新的url
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true marks every link navigation as handled, so the page stays where it
            // is.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

    }

    /**
     * Replaces browser UI with native pieces: alert dialogs, the geolocation prompt, the progress
     * bar and the file chooser.
     */
    private class ChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String titlt) {
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The dialog cannot be cancelled, so OK is the only way out and it always calls
            // result.confirm(); returning true tells the WebView the app is showing the alert.
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(PreviewWebViewActivity.this);
            localBuilder.setTitle("Alert");
            localBuilder.setMessage(message);
            localBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            localBuilder.setCancelable(false);
            localBuilder.create().show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Allow or deny is passed to the callback with retain set to false, so the choice is
            // not remembered for the origin.
            DialogUtil.showNoTitleTwoButtonDialog(PreviewWebViewActivity.this, origin + " 想获取你的位置", "允许", "不允许",
                    v -> callback.invoke(origin, true, false), v -> callback.invoke(origin, false, false));
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress values from 0 to 100 drive the top progress bar.
            progressHelper.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        // 谷歌兼容
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallbacks,
                                         FileChooserParams fileChooserParams) {
            // Stored before the chooser opens so onActivityResult can answer it. If opening fails,
            // it is answered with null and a toast is shown; true is returned in both cases.
            PreviewWebViewActivity.this.filePathCallbacks = filePathCallbacks;
            try {
                CommonUtils.openFileChooser(PreviewWebViewActivity.this, 48082);
            } catch (Exception e) {
                e.printStackTrace();
                clearFileCallbacks();
                showToast("打开文件管理器失败，请检测是否安装文件管理器", Toast.LENGTH_LONG);
            }
            return true;
        }
    }

    /**
     * Answers at most one pending callback with null, checking the single-Uri one first, then
     * clears it.
     */
    private void clearFileCallbacks() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        } else if (filePathCallbacks != null) {
            filePathCallbacks.onReceiveValue(null);
            filePathCallbacks = null;
        }
    }

    /**
     * Static and holding only a WeakReference, so a queued message does not keep a finished
     * activity alive; messages that arrive after it is collected are dropped.
     */
    private static class MessageHandler extends Handler {

        private WeakReference<PreviewWebViewActivity> activityRef;
        private PreviewWebViewActivity activity;

        private MessageHandler(PreviewWebViewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null || (activity = activityRef.get()) == null) {
                return;
            }
            activity.handleJsMessage(msg);
        }
    }

    /**
     * rate is a width-to-height ratio string; height is fixed at widht dp and width is rate times
     * widht, both converted to pixels and used for the crop box and the output size. For example
     * "0.8" with 250 gives 200 by 250 dp. A non-numeric rate throws NumberFormatException.
     */
    private void openImagePicker(String rate, int widht) {
        float rate1 = Float.valueOf(rate);
        int width = CommonUtils.dipToPixel(PreviewWebViewActivity.this, rate1 * widht);
        int heght = CommonUtils.dipToPixel(PreviewWebViewActivity.this, widht);
        imagePicker = com.lzy.imagepicker.ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true);
        imagePicker.setSelectLimit(5);
        imagePicker.setSaveRectangle(false);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(width);
        imagePicker.setFocusHeight(heght);
        imagePicker.setOutPutX(width);
        imagePicker.setOutPutY(heght);
    }

    /**
     * Reads the file as Base64 and uploads it with its path. On success, a non-blank server path
     * is URL-encoded and sent to getData under the current dataType; a blank path sends nothing,
     * and an error only shows a toast.
     */
    public void uploadImage(String filePath) {
        final String base64 = FileBase64Util.encodeFileToBase64(filePath);
        new ImageUploadService().upload(filePath, base64, new GenericCallback<UpLoadImageEntity>() {

            @Override
            public void onError(ResultErrorEntity _errorEntity) {
                ToastUtils.showToast(PreviewWebViewActivity.this, "上传图片失败，请稍后再试");
            }

            @Override
            public void onSuccess(UpLoadImageEntity _entity) {
                LogUtils.log(TAG, _entity.path + "--" + _entity.url);
                if (CommonUtils.isNotBlank(_entity.path)) {
                    evaluateScript("javascript:ProJsForApp.getData(\"" + dataType + "\",'" + CommonUtils.urlEncode(_entity.path) + "');");
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onMessage(String message) {
            }
        });
    }

}
