/*
 * Hosts a WebView for marketing pages and turns messages from the page into native screens,
 * dialogs, uploads and payments. The HudongbaProJS object exposed under bridgeName gets a
 * WeakHandler, whose handleMessage passes each message to dispatchJsMessage on the main thread.
 * That method switches on the message's type string and answers the page through callJs calling
 * ProJsForApp.getData. Editors started for a result answer later in onActivityResult, keyed by
 * request code and tagged with the shared jsType field. Launch extras such as from, promotionId36
 * and editUrl, plus the edited flag, decide which branch buttons, back keys and payment results
 * take.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.api.config.ApiConfig;
import app.api.service.callback.GenericCallback;
import app.api.service.request2.ImageUploadService;
import app.api.service.request2.PromotionIdRequest;
import app.api.service.request2.PromotionListRequest;
import app.api.service.request2.PromotionStateRequest;
import app.api.service.request2.TemplateDetailService;
import app.api.service.request2.TemplateIdRequest;
import app.api.service.request2.TemplateInfoRequest;
import app.api.service.request2.TemplateRequest;
import app.api.service.request2.TradeRequest;
import app.api.service.entity.CookieBean;
import app.api.service.entity.MapDataBean;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.TemplateDetailsBean;
import app.api.service.entity.UpLoadImageEntity;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.MainActivity;
import com.belnevex.pro.hudongba.activity.pay.PayResult;
import com.belnevex.pro.hudongba.activity.gaogemap.GaodeMapActivity;
import com.belnevex.pro.hudongba.activity.personalcenter.CreateWechatMomentsActivity;
import com.belnevex.pro.hudongba.activity.personalcenter.PhoneLoginActivity;
import com.belnevex.pro.hudongba.activity.publish.CreationFormPartyActivity;
import com.belnevex.pro.hudongba.activity.publish.CreationLotteryPartyActivity;
import com.belnevex.pro.hudongba.app.MainApplication;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.CacheHelper;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.utils.FileBase64Util;
import com.belnevex.pro.hudongba.utils.FileUtil;
import com.belnevex.pro.hudongba.utils.HudongbaProJS;
import com.belnevex.pro.hudongba.utils.ImageSaveUtil;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.StatisticsUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.utils.WeChatShareUtil;
import com.belnevex.pro.hudongba.view.ProgressAnimator;
import com.belnevex.pro.hudongba.view.image.ImageLoader;
import com.belnevex.pro.hudongba.view.imagepicker.GlideImageLoader;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGrid2Activity;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the title-bar views registered in initViews all route to
 * one onClick that switches on view id; dialogs and nested callbacks use anonymous listeners
 * instead.
 */
public class WebViewActivity extends BaseActivity implements OnClickListener {

    private static final String TAG = "WebViewActivity";
    /**
     * Subfolder under getFilesDir() that holds the WebView database and app cache set up in
     * initViews. clearWebCache deletes the same path on destroy, so both places rely on this one
     * value.
     */
    protected final String webCachePath = "/webcache";
    /**
     * Name under which the HudongbaProJS object is exposed to page scripts by
     * addJavascriptInterface; page code has to call the bridge by exactly this global name.
     */
    protected final String bridgeName = "ProJsBridge";
    /**
     * Request code for the storage permission prompt in saveImage; onRequestPermissionsResult acts
     * only on this code.
     */
    private static final int PERMISSIONS_REQUEST = 101;
    /**
     * Handed to HudongbaProJS. Being a WeakHandler, it forwards messages to dispatchJsMessage only
     * while the activity is still reachable, and onDestroy removes any messages still queued.
     */
    private Handler handler = new WeakHandler(this);
    private WebView webView;
    private String url;
    private ProgressAnimator progressController;
    private PageClient pageClient;
    private View progressView;
    /**
     * Pending file-chooser callbacks from the WebView. uploadMessageAboveL is filled by
     * onShowFileChooser, and a stored callback is answered once and then nulled, either by
     * onActivityResult or by resetUploadCallbacks.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private LinearLayout backLayout;
    private ImageView shareButton, collectButton;
    private TextView titleView3;
    private ImageView headImage;
    /**
     * Filled by loadTemplateDetails when a dataId is supplied, and stays null until that request
     * succeeds. The share and poster handlers check it before use and show failure toasts when it
     * is missing.
     */
    private TemplateDetailsBean templateDetails;
    private WeChatShareUtil shareHelper;// 微信分享
    private MapDataBean mapData;// 地图的数据
    private String returnUrl = "";//完成订单返回房间界面
    /**
     * Set whenever an edit result is sent to the page, and cleared when the title-bar button reads
     * 发布. Back handling uses it to offer a save prompt, and the post branch of dispatchJsMessage
     * uses it to choose between returning to MainActivity and opening MoreSettingsActivity.
     */
    private boolean edited = false;// 判断是否对页面进行了编辑
    private LinearLayout editLayout;
    private TextView editText;
    private ImageView closeButton;
    private ImageView backArrow;
    private TextView previewButton;
    private TextView skipButton;
    private ImagePicker imagePicker;
    private String pageFlag = "0";
    /**
     * Holds the raw image payload while the storage permission prompt is showing, so
     * onRequestPermissionsResult can finish the save; it is cleared after a successful save.
     */
    private String pendingImageData;

    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // PayResult parses the raw result string; the value returned by getResult is
                    // not used.
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();
                    // Only the status string decides what happens; any value other than 9000
                    // leaves this page as it is.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        closeActivity();
                        // finish() only schedules the close, so starting the new WebViewActivity
                        // right after still works. The new instance loads returnUrl from the trade
                        // response with an empty from value, so none of the fromType-specific
                        // branches match there.
                        Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                        intent.putExtra("url", returnUrl);
                        intent.putExtra("from", "");
                        startActivity(intent);
                    }
                    break;
                }
            }
        }
    };


    /**
     * All setup, including receiver registration and the first page load, happens in initViews
     * after the layout is set, because initViews looks up views from activity_web_view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initViews();

    }

    /**
     * Routes one bridge message: it reads type and data from the message's Bundle, keeps the type
     * in jsType, and runs the matching branch. Most data values are URL-encoded and go through
     * CommonUtils.urlDecode before use. The raw string is passed on where an editor screen, the
     * text dialog or the post JSON parse takes it as is. A type that matches no branch does
     * nothing.
     */
    protected void dispatchJsMessage(Message msg) {
        // 注意，接受消息是在主线程中，所以不能做耗时操作
        int messageType = msg.what;
        if (msg.obj != null) {
            // shareType's message: its payload sits in obj and it has no type
            return;
        }
        // The Bundle is expected to hold both a type and a data string. The type is stored in a
        // field because onActivityResult and uploadImage use it later to label their reply to the
        // page.
        Bundle bundle = msg.getData();
        jsType = bundle.getString("type");
        final String dataStr = bundle.getString("data");
        LogUtils.log("调用了Android方法", "type:" + jsType + "data:" + CommonUtils.urlDecode(dataStr));
        // The sort, quick and textBox editors receive the raw data and return their result in the
        // data extra. onActivityResult forwards that result to the page for request codes 100, 101
        // and 103.
        if (jsType.equals("sort")) {
            // 排序
            Intent intent = new Intent(WebViewActivity.this, ChangePicOrderActivity.class);
            intent.putExtra("type", jsType);
            intent.putExtra("data", dataStr);
            startActivityForResult(intent, 100);
            StatisticsUtils.trackEvent("h5_pagedown_sort");
        } else if (jsType.equals("text")) {
            // 文本
            DialogUtil2.showH5EditDialog(WebViewActivity.this, dataStr, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares the dialog input with the original data. Unchanged text just closes
                    // the dialog. Empty text keeps the dialog open and shows a toast. Any other
                    // text is URL-encoded and sent back as a text reply, and the page is marked
                    // edited.
                    if (!dataStr.equals(DialogUtil2.getInputText())) {
                        if (DialogUtil2.getInputText().length() == 0) {
                            ToastUtils.showToast(WebViewActivity.this, "请输入内容");
                            return;
                        } else {
                            callJs("javascript:ProJsForApp.getData(\"text\",\"" + CommonUtils.urlEncode(DialogUtil2.getInputText()) + "\");");
                        }
                        edited = true;
                    }
                    DialogUtil2.dismissDialog();
                }
            });
        } else if (jsType.equals("quick")) {
            // 快捷编辑
            Intent intent = new Intent(WebViewActivity.this, ChangeImgOrTextActivity.class);
            intent.putExtra("type", jsType);
            intent.putExtra("data", dataStr);
            startActivityForResult(intent, 101);
            StatisticsUtils.trackEvent("h5_pagedown_quick");
        } else if (jsType.equals("map")) {
            // 地图
            mapData = new Gson().fromJson(CommonUtils.urlDecode(dataStr), MapDataBean.class);
            Intent intent = new Intent(WebViewActivity.this, GaodeMapActivity.class);
            intent.putExtra("eventFrom", "release_party");
            intent.putExtra("position", "");
            intent.putExtra("lat", mapData.getLatitude());
            intent.putExtra("lon", mapData.getLongitude());
            // The request code and the expected result code are both 20022; onActivityResult
            // accepts the map result only when GaodeMapActivity returns that same result code.
            startActivityForResult(intent, 20022);
        } else if (jsType.equals("textBox")) {
            // 多行文本框
            Intent intent = new Intent(WebViewActivity.this, EditFormActivity.class);
            intent.putExtra("type", jsType);
            intent.putExtra("data", dataStr);
            startActivityForResult(intent, 103);
        } else if (jsType.equals("img")) {
            // 点击图片
            initImagePicker(dataStr, 250);
            Intent intent1 = new Intent(this, ImageGrid2Activity.class);
            startActivityForResult(intent1, 102);
        } else if (jsType.equals("post") || jsType.equals("preview")) {
            // Publishing needs a login. Otherwise the login screen opens and this message is not
            // retried.
            if (CommonUtils.isUserLoggedIn()) {
                try {
                    // The path depends on the title-bar button text and the edited flag. With 保存
                    // as the text, or with an edited page, the code broadcasts isLogin.action and
                    // returns to the marketing tab of MainActivity. With an unedited page, it
                    // opens MoreSettingsActivity for the promotionId36 found in the JSON data. A
                    // blank button text does nothing.
                    if (CommonUtils.isNotBlank(skipButton.getText().toString().trim())) {
                        if (skipButton.getText().toString().trim().equals("保存")) {
                            Intent intent = new Intent("isLogin.action");
                            intent.putExtra("isLogin", "1");
                            sendBroadcast(intent);
                            // The broadcast intent is reused here. setClass gives it an explicit
                            // target, so it now starts MainActivity while still carrying the
                            // isLogin extra.
                            intent.setClass(WebViewActivity.this, MainActivity.class);
                            intent.putExtra("tab", "marketing_tab");
                            startActivity(intent);
                            finishWithAnim();
                            StatisticsUtils.trackEvent("h5_pagedown_edit_preserve");
                        } else if (edited) {
                            Intent intent = new Intent("isLogin.action");
                            intent.putExtra("isLogin", "1");
                            sendBroadcast(intent);
                            intent.setClass(WebViewActivity.this, MainActivity.class);
                            intent.putExtra("tab", "marketing_tab");
                            startActivity(intent);
                            finishWithAnim();
                        } else {
                            StatisticsUtils.trackEvent("h5_pagedown_release");
                            // Here dataStr is parsed as JSON without urlDecode. optString gives an
                            // empty id when the key is absent. A non-JSON string throws
                            // JSONException, which is caught below and leaves the activity open.
                            String promotionId36 = new JSONObject(dataStr).optString("promotionId36");
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("type", "2");
                            bundle1.putString("promotionId36", promotionId36);
                            bundle1.putString("shape", "0");
                            IntentUtils.startActivityWithBundle(this, MoreSettingsActivity.class, bundle1);
                            closeActivity();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                IntentUtils.startActivity(this, PhoneLoginActivity.class);
            }

        } else if (jsType.equals("share")) {
            // 分享
            showShareDialog();
        } else if (jsType.equals("isPreviewPartyPost")) {
            //点击预览界面的发布
            StatisticsUtils.trackEvent("preview_release");
            if (CommonUtils.isUserLoggedIn()) {
                String promotionId36 = CommonUtils.urlDecode(dataStr);
                // Reassigns the local bundle that held the message data; the message data is not
                // read after this point.
                bundle = new Bundle();
                bundle.putString("type", "2");
                bundle.putString("promotionId36", promotionId36);
                IntentUtils.startActivityWithBundle(this, MoreSettingsActivity.class, bundle);
                closeActivity();
            } else {
                IntentUtils.startActivity(this, PhoneLoginActivity.class);
            }
        } else if (jsType.equals("loginState")) {
            //获取登录态
            if (CommonUtils.isUserLoggedIn()) {
                // Both branches answer with the same cookie JSON shape, using empty strings when
                // the user is logged out. The JSON is URL-encoded and wrapped in single quotes, so
                // it reaches the script as one string argument.
                CookieBean cookieBean = new CookieBean();
                cookieBean.setClientId(clientId);
                cookieBean.setLoginUserSign(AppStore.getLoginSign());
                cookieBean.setUserId36(AppStore.getUserId());
                String cookieJson = new Gson().toJson(cookieBean);
                callJs("javascript:ProJsForApp.getData(\"cookie\",'" + CommonUtils.urlEncode(cookieJson) + "');");
            } else {
                CookieBean cookieBean = new CookieBean();
                cookieBean.setClientId("");
                cookieBean.setLoginUserSign("");
                cookieBean.setUserId36("");
                String cookieJson = new Gson().toJson(cookieBean);
                callJs("javascript:ProJsForApp.getData(\"cookie\",'" + CommonUtils.urlEncode(cookieJson) + "');");
            }
        } else if (jsType.equals("login")) {
            //唤起登录
            if (CommonUtils.isUserLoggedIn()) {
                // A logged-in user gets the cookie reply at once. Otherwise no reply is sent here;
                // when isLogin.action later arrives while the user is logged in, payReceiver
                // resyncs the cookies and reloads the page.
                CookieBean cookieBean = new CookieBean();
                cookieBean.setClientId(clientId);
                cookieBean.setLoginUserSign(AppStore.getLoginSign());
                cookieBean.setUserId36(AppStore.getUserId());
                String cookieJson = new Gson().toJson(cookieBean);
                callJs("javascript:ProJsForApp.getData(\"cookie\",'" + CommonUtils.urlEncode(cookieJson) + "');");
            } else {
                IntentUtils.startActivity(this, PhoneLoginActivity.class);
            }

        } else if (jsType.equals("topShow")) {
            // 是否显示右上角
            if (CommonUtils.urlDecode(dataStr).equals("0")) {
                headImage.setVisibility(View.INVISIBLE);
                shareButton.setVisibility(View.GONE);
                collectButton.setVisibility(View.GONE);
            } else {
                headImage.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                collectButton.setVisibility(View.VISIBLE);
            }
        } else if (jsType.equals("uploadImg")) {
            //保存图片,anroid6.0版本需要检测WRITE_EXTERNAL_STORAGE权限
            saveImage(dataStr);
        } else if (jsType.equals("detailEdit")) {
            // The states extra from the launching Intent picks the from value for the new page: 1
            // opens it as 6, and anything else opens it as 4. This page then closes.
            if (CommonUtils.isUserLoggedIn()) {
                //点击详情编辑
                if (states.equals("1")) {
                    CommonUtils.openWebView(WebViewActivity.this, CommonUtils.urlDecode(dataStr), "6");
                } else {
                    CommonUtils.openWebView(WebViewActivity.this, CommonUtils.urlDecode(dataStr), "4");
                }
                closeActivity();
            } else {
                IntentUtils.startActivity(this, PhoneLoginActivity.class);
            }
        } else if (jsType.equals("postTemplate")) {
            // The template_release event is tracked whether or not the user was logged in. The
            // same is true for the two branches after this one.
            if (CommonUtils.isUserLoggedIn()) {
                //点击发布模板
                CommonUtils.openWebView(WebViewActivity.this, CommonUtils.urlDecode(dataStr), "6");
                closeActivity();
            } else {
                IntentUtils.startActivity(this, PhoneLoginActivity.class);
            }
            StatisticsUtils.trackEvent("template_release");
        } else if (jsType.equals("postTemprize")) {
            // Opens the lottery editor with type 5 for the decoded id. Unlike the edit branches,
            // this page stays open underneath, and the same holds for postTemparty.
            if (CommonUtils.isUserLoggedIn()) {
                //点击发布抽奖
                bundle = new Bundle();
                bundle.putString("type", "5");
                bundle.putString("promotionId36", CommonUtils.urlDecode(dataStr));
                IntentUtils.startActivityWithBundle(WebViewActivity.this, CreationLotteryPartyActivity.class, bundle);
            } else {
                IntentUtils.startActivity(this, PhoneLoginActivity.class);
            }

            StatisticsUtils.trackEvent("template_release");
        } else if (jsType.equals("postTemparty")) {
            if (CommonUtils.isUserLoggedIn()) {
                //点击发布报名
                bundle = new Bundle();
                bundle.putString("type", "5");
                bundle.putString("promotionId36", CommonUtils.urlDecode(dataStr));
                IntentUtils.startActivityWithBundle(WebViewActivity.this, CreationFormPartyActivity.class, bundle);
            } else {
                IntentUtils.startActivity(this, PhoneLoginActivity.class);
            }

            StatisticsUtils.trackEvent("template_release");
        } else if (jsType.equals("freeGetTemplate")) {
            // The decoded data is the template id; getFreeTemplate shows the reward dialog when
            // the request succeeds.
            if (CommonUtils.isUserLoggedIn()) {
                //点击免费领取
                getFreeTemplate(CommonUtils.urlDecode(dataStr));
            } else {
                IntentUtils.startActivity(this, PhoneLoginActivity.class);
            }
        } else if (jsType.equals("partyEdit")) {
            //点击报名编辑
            if (CommonUtils.isUserLoggedIn()) {
                bundle = new Bundle();
                bundle.putString("type", "2");
                bundle.putString("promotionId36", CommonUtils.urlDecode(dataStr));
                IntentUtils.startActivityWithBundle(WebViewActivity.this, CreationFormPartyActivity.class, bundle);
                closeActivity();
            } else {
                IntentUtils.startActivity(this, PhoneLoginActivity.class);
            }
        } else if (jsType.equals("prizeEdit")) {
            //点击抽奖编辑
            if (CommonUtils.isUserLoggedIn()) {
                bundle = new Bundle();
                bundle.putString("type", "2");
                bundle.putString("promotionId36", CommonUtils.urlDecode(dataStr));
                IntentUtils.startActivityWithBundle(WebViewActivity.this, CreationLotteryPartyActivity.class, bundle);
                closeActivity();
            } else {
                IntentUtils.startActivity(this, PhoneLoginActivity.class);
            }
        } else if (jsType.equals("management")) {
            //点击管理
            DialogUtil2.showEditOperationDialog(R.layout.manage2_dialog, WebViewActivity.this, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //编辑
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "2");
                    bundle.putString("promotionId36", promotionId);
                    // fromType 5 opens the lottery editor, and any other value opens the sign-up
                    // editor. Both use request 201, and a 201 result makes onActivityResult reload
                    // the page.
                    if (fromType.equals("5")) {
                        // 抽奖
                        IntentUtils.startActivityForResult(WebViewActivity.this, CreationLotteryPartyActivity.class, bundle, 201);
                    } else {
                        IntentUtils.startActivityForResult(WebViewActivity.this, CreationFormPartyActivity.class, bundle, 201);
                    }
                    DialogUtil2.dismissDialog();
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 更多选项
                    Bundle bundle = new Bundle();
                    bundle.putString("promotionId36", promotionId);
                    IntentUtils.startActivityWithBundle(WebViewActivity.this, MoreSettingsActivity.class, bundle);
                    DialogUtil2.dismissDialog();
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("promotionId36", promotionId);
                    IntentUtils.startActivityWithBundle(WebViewActivity.this, LuckDrawDataActivity.class, bundle);
                    DialogUtil2.dismissDialog();
                }
            }, null, null, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil2.dismissDialog();
                    // An editUrl of 0 offers to open sign-up, and any other value offers to close
                    // it. updateSignupStatus writes the new state back to editUrl on success, so
                    // the next tap offers the opposite choice.
                    if (editUrl.equals("0")) {
                        DialogUtil2.showDefineDialog(WebViewActivity.this, "确定要开启报名吗？", "", "取消", "确定", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateSignupStatus("1", promotionId);
                                DialogUtil2.dismissDialog();
                            }
                        });
                    } else {
                        DialogUtil2.showDefineDialog(WebViewActivity.this, "确定关闭报名吗？", "关闭后，参与者将无法继续报名", "取消", "确定", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateSignupStatus("0", promotionId);
                                DialogUtil2.dismissDialog();
                            }
                        });
                    }

                }
            }, null);
            // Sets the toggle's icon and label after the dialog has been shown, since these
            // getters return views of that dialog. An editUrl of 1 shows the close option, and
            // anything else shows the open option.
            if (editUrl.equals("1")) {
                DialogUtil2.getOffShelfImage().setImageResource(R.mipmap.shutdown);
                DialogUtil2.getOffShelfText().setText("关闭报名");
            } else {
                DialogUtil2.getOffShelfImage().setImageResource(R.mipmap.open_activity);
                DialogUtil2.getOffShelfText().setText("开启报名");
            }
        } else if (jsType.equals("goPay")) {
            // 点击支付
            if (CommonUtils.isUserLoggedIn()) {
                // The data is URL-encoded JSON holding payType and tradeNum. A missing key yields
                // an empty string, which goPay handles in its branch for values other than 2.
                try {
                    JSONObject jsonObject = new JSONObject(CommonUtils.urlDecode(dataStr));
                    String payType = jsonObject.optString("payType");
                    String tradeNum = jsonObject.optString("tradeNum");
                    goPay(payType, tradeNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                IntentUtils.startActivity(this, PhoneLoginActivity.class);
            }

        } else if (jsType.equals("title")) {
            //标题，模板编辑和编辑不显示标题
            if (fromType.equals("4") || fromType.equals("6")) {
                titleView3.setText("");
            } else {
                titleView3.setText(CommonUtils.urlDecode(dataStr));
            }
        }
    }

    /**
     * Saves the decoded image data through ImageSaveUtil only when both storage permissions are
     * held. Otherwise it parks the raw data in pendingImageData and requests the permissions, and
     * onRequestPermissionsResult completes the save. A second call while the prompt is open
     * replaces the parked data.
     */
    private void saveImage(String dataStr) {
        if (!CommonUtils.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            pendingImageData = dataStr;
            CommonUtils.requestPermissions(this, PERMISSIONS_REQUEST,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
            ImageSaveUtil.saveQrCode(this, CommonUtils.urlDecode(dataStr));
        }
    }

    /**
     * Only the first grant result is checked; results come in the order requested, so that is
     * READ_EXTERNAL_STORAGE. A denial shows a dialog and keeps pendingImageData. A grant saves the
     * parked data and clears it. An empty result array leads to neither.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    DialogUtil.showOneButtonDialog(WebViewActivity.this, "手机存储权限被禁用,无法保存图片" + "\n" + "你可以在(设置->应用管理->示例应用->权限管理)中配置权限", "提示", "我知道了", new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                } else if (grantResults.length > 0 && pendingImageData != null) {
                    ImageSaveUtil.saveQrCode(this, CommonUtils.urlDecode(pendingImageData));
                    pendingImageData = null;
                }
                break;
            default:
                break;
        }
    }

    //去支付
    private void goPay(String payType, String tradeNum) {
        if (payType.equals("2")) {
            //支付宝
            final TradeRequest tradeRequest = new TradeRequest("2708");
            tradeRequest.loadTrade(tradeNum, new GenericCallback<String>() {
                @Override
                public void onError(ResultErrorEntity resultErrorEntity) {
                    LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(resultErrorEntity));
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onMessage(String message) {
                }

                @Override
                public void onSuccess(String data) {
                    super.onSuccess(data);
                    LogUtils.log(TAG, "onComplete");
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        final String orderString = jsonObject.optString("orderString");
                        returnUrl = jsonObject.optString("returnUrl");
                        // PayTask.pay blocks until the payment flow ends, so it runs on its own
                        // thread. The result string travels back to the main thread through
                        // payHandler as what 1.
                        final Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(WebViewActivity.this);
                                String result = alipay.pay(orderString, true);
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                payHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            //微信支付
            if (!shareHelper.isWxInstalled()) {
                ToastUtils.showToast(this, "请先安装微信客户端");
            }
            TradeRequest tradeRequest = new TradeRequest("2709");
            tradeRequest.checkTrade(tradeNum, new GenericCallback<String>() {
                @Override
                public void onError(ResultErrorEntity resultErrorEntity) {
                    LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(resultErrorEntity));
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onMessage(String message) {
                }

                @Override
                public void onSuccess(String data) {
                    super.onSuccess(data);
                    LogUtils.log(TAG, "onComplete");
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // Keys are read exactly as the response spells them, in lowercase, and
                        // passed in order to sendPayRequest; a missing key becomes an empty
                        // string.
                        String appId = jsonObject.optString("appid");
                        String sign = jsonObject.optString("sign");
                        String partnerId = jsonObject.optString("partnerid");
                        String prepayId = jsonObject.optString("prepayid");
                        String packageValue = jsonObject.optString("package");
                        String noncestr = jsonObject.optString("noncestr");
                        String timestamp = jsonObject.optString("timestamp");
                        // returnUrl is stored before the pay request goes out; payReceiver opens
                        // it if the success broadcast later reports errCode 0.
                        returnUrl = jsonObject.optString("returnUrl");
                        shareHelper.sendPayRequest(appId, sign, partnerId, prepayId, packageValue, noncestr, timestamp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //领取模板
    private void getFreeTemplate(final String templateId) {
        TemplateRequest templateRequest = new TemplateRequest();
        templateRequest.loadTemplate(templateId, new GenericCallback<String>() {
            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(resultErrorEntity));
                ToastUtils.showToast(WebViewActivity.this, resultErrorEntity.errorDescribe);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                LogUtils.log(TAG, "onComplete" + data);
                if (CommonUtils.isNullOrEmpty(data)) {
                    return;
                }
                DialogUtil2.showRewardDialog(WebViewActivity.this, "2", data, R.layout.invite2_dialog, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores taps within 500 ms of the previous one, so a double tap does not
                        // start two share requests.
                        if (ClickUtils.isRepeatClick(500L)) {
                            return;
                        }
                        showLoading(false);
                        fetchShareInfo(templateId);
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isRepeatClick(500L)) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("templateId", templateId);
                        IntentUtils.startActivityWithBundle(WebViewActivity.this, CreateWechatMomentsActivity.class, bundle);
                    }
                });
            }
        });
    }

    //分享
    private void fetchShareInfo(String templateId) {
        TemplateInfoRequest templateRequest = new TemplateInfoRequest();
        templateRequest.loadTemplate(templateId, new GenericCallback<String>() {
            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(resultErrorEntity));
                dismissLoading();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onMessage(String message) {
                dismissLoading();
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                LogUtils.log(TAG, "onComplete" + data);
                try {
                    dismissLoading();
                    JSONObject jsonObject = new JSONObject(data);
                    String title = jsonObject.optString("title");
                    String image = jsonObject.optString("image");
                    String desc = jsonObject.optString("desc");
                    String redirectUrl = jsonObject.optString("redirectUrl");
                    shareHelper.shareWebpage(WebViewActivity.this, title, desc, redirectUrl, ApiConfig.emptyDefault + image);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Template share sheet with friend, timeline and copy-link actions; its third slot is null.
     * The friend and timeline actions only close the dialog unless fromType is 1, and they need
     * templateDetails from loadTemplateDetails.
     */
    private void showTemplateShareDialog() {
        DialogUtil2.showShareDialog(R.layout.promotion2_dialog, this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享给朋友
                if (fromType.equals("1")) {
                    //模板
                    if (templateDetails != null) {
                        String title = templateDetails.getTemplateTitle();
                        String desc = templateDetails.getTemplateShareContent();
                        String shareUrl1 = templateDetails.getTemplateShareUrl();
                        String posterImage = templateDetails.getTemplatePosterImage();
                        shareHelper.shareWebpage(WebViewActivity.this, title, desc, shareUrl1, ApiConfig.emptyDefault + posterImage);
                    } else {
                        ToastUtils.showToast(WebViewActivity.this, "分享失败");
                    }
                    StatisticsUtils.trackEvent("template_share_wechat");
                }
                DialogUtil2.dismissDialog();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享到朋友圈
                if (fromType.equals("1")) {
                    //模板
                    if (templateDetails != null) {
                        String title = templateDetails.getTemplateTitle();
                        String desc = templateDetails.getTemplateShareContent();
                        String shareUrl1 = templateDetails.getTemplateShareUrl();
                        String posterImage = templateDetails.getTemplatePosterImage();
                        shareHelper.shareWebpageToTimeline(WebViewActivity.this, title, desc, shareUrl1, ApiConfig.emptyDefault + posterImage);
                    } else {
                        ToastUtils.showToast(WebViewActivity.this, "分享失败");
                    }
                    StatisticsUtils.trackEvent("template_share_poster_friend");
                }
                DialogUtil2.dismissDialog();
            }
        }, null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                //复制链接分享
                if (fromType.equals("1")) {
                    //模板
                    if (templateDetails != null) {
                        promotionUrl = templateDetails.getTemplateShareUrl();
                    } else {
                        ToastUtils.showToast(WebViewActivity.this, "复制失败，请稍后再试");
                    }
                }
                // Copies promotionUrl whether it came from templateDetails just now or from the
                // launching Intent's promotionUrl extra; if it is still blank, the failure toast
                // shows.
                if (CommonUtils.isNotBlank(promotionUrl)) {
                    CommonUtils.copyToClipboard(WebViewActivity.this, promotionUrl, "已复制到粘贴板");
                } else {
                    ToastUtils.showToast(WebViewActivity.this, "复制失败，请稍后再试");
                }
                DialogUtil2.dismissDialog();
                StatisticsUtils.trackEvent("template_share_link");
            }
        });
    }

    /**
     * Sends the new sign-up state for promotionId: 1 opens sign-up and 0 closes it. On success it
     * mirrors the state into editUrl and broadcasts isLogin.action. This activity's own
     * payReceiver listens for that action, so it refreshes the collect icon and, for a logged-in
     * user, resyncs cookies and reloads the page.
     */
    private void updateSignupStatus(final String makeStatus, final String promotionId) {
        PromotionStateRequest promotionStateRequest = new PromotionStateRequest();
        promotionStateRequest.updateState(makeStatus, promotionId, new GenericCallback<String>() {
            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(resultErrorEntity));
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onMessage(String message) {
                LogUtils.log(TAG, "onNetError" + message);
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                LogUtils.log(TAG, "onComplete" + data);
                if (makeStatus.equals("0")) {
                    ToastUtils.showToast(WebViewActivity.this, "已关闭报名");
                    editUrl = "0";
                } else {
                    ToastUtils.showToast(WebViewActivity.this, "已开启报名");
                    editUrl = "1";
                }
                Intent intent = new Intent("isLogin.action");
                intent.putExtra("isLogin", "1");
                sendBroadcast(intent);
            }
        });
    }

    /**
     * Branch order matters. The 201 reload and the file-chooser code 48082 are handled before the
     * null-data check, because a cancelled chooser returns no data yet its WebView callback must
     * still be answered. Every later branch needs data and uses jsType, set when the request was
     * started, to tag its reply.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 201 result from the editors opened by the manage dialog reloads the original url so
        // the page shows the changes.
        if (requestCode == 201 && resultCode == 201) {
            webView.loadUrl(url);
            return;
        }
        if (requestCode == 48082) {
            if (uploadMessageAboveL != null) {
                // A cancelled or empty pick answers with null, which tells the WebView that no
                // file was chosen. The callback is then cleared so the next chooser can store a
                // fresh one.
                Uri picked = resultCode == RESULT_OK && data != null ? data.getData() : null;
                uploadMessageAboveL.onReceiveValue(picked == null ? null : new Uri[]{picked});
                uploadMessageAboveL = null;
            }
            return;
        }
        if (data == null) {
            return;
        }
        if (requestCode == 20022 && resultCode == 20022) {
            // Latitude and longitude default to 0 when the extras are missing.
            double lat = data.getDoubleExtra("lat", 0);
            double lon = data.getDoubleExtra("lon", 0);
            String addressName = data.getStringExtra("addressName");
            String addressCity = data.getStringExtra("addressCity");
            mapData.setLatitude(lat);
            mapData.setLongitude(lon);
            // City and name are joined with no separator; for example, a city of CityA and a name
            // of Road 1 give CityARoad 1.
            mapData.setAddress(addressCity + addressName);
            String mapJson = new Gson().toJson(mapData);
            // mapData now holds the picked place and goes back JSON-encoded, tagged with the
            // current jsType.
            callJs("javascript:ProJsForApp.getData(\"" + jsType + "\",'" + CommonUtils.urlEncode(mapJson) + "');");
            edited = true;
            return;
        }
        // The result code is not checked, and a missing image list still marks the page edited.
        // Only the first picked item is uploaded, which matches the single-select picker set up in
        // initImagePicker.
        if (requestCode == 102) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (images != null) {
                //上传图片
                uploadImage(images.get(0).path);
            }
            edited = true;
            return;
        }
        // Uses URLEncoder with UTF-8 rather than CommonUtils.urlEncode. URLEncoder turns spaces
        // into '+', so a b reaches the page as a+b. UTF-8 is always supported, so the catch is not
        // expected to run.
        if (requestCode == 100 || requestCode == 101 || requestCode == 103) {
            // 图片或文字排序
            String str = data.getStringExtra("data");
            try {
                callJs("javascript:ProJsForApp.getData(\"" + jsType + "\",'" + URLEncoder.encode(str, "UTF-8") + "');");
                edited = true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置监听
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the two actions registered in initViews. A payment-success broadcast opens
            // returnUrl in a new WebViewActivity only when errCode is 0; an absent errCode
            // defaults to -2 and is ignored. The other action, isLogin.action, refreshes the
            // collect icon when dataId is set and, for a logged-in user, reloads the page with
            // fresh cookies.
            if (intent.getAction().equals("com.belnevex.pro.hudongba.wechat_pay_success")) {
                if (intent.getIntExtra("errCode", -2) == 0) {
                    closeActivity();
                    Intent intent1 = new Intent(WebViewActivity.this, WebViewActivity.class);
                    intent1.putExtra("url", returnUrl);
                    intent1.putExtra("from", "");
                    startActivity(intent1);
                }
            } else {
                // 登录状态变化
                if (CommonUtils.isNotBlank(dataId)) {
                    checkCollectStatus(dataId);
                }
                if (CommonUtils.isUserLoggedIn()) {
                    syncCookies(url);
                    webView.reload();
                }
            }
        }
    };

    /**
     * Does all setup in order: it registers payReceiver and the share helper, reads the launch
     * extras, binds views, configures the WebView and the bridge, then syncs cookies and loads
     * url. Cookies are set before loadUrl so the first request carries them.
     */
    private void initViews() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("isLogin.action");
        filter.addAction("com.belnevex.pro.hudongba.wechat_pay_success");
        // Registered before any request starts; onDestroy unregisters it, so each created instance
        // registers exactly once.
        registerReceiver(payReceiver, filter);
        shareHelper = new WeChatShareUtil();
        shareHelper.registerWxApi(this);
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
        }
        // Each extra is read once and then overwritten with an empty string in the held Intent, so
        // later getIntent() reads in this instance see it as blank.
        if (intent.hasExtra("templateId")) {
            templateId = intent.getStringExtra("templateId");
            intent.putExtra("templateId", "");
        }
        if (intent.hasExtra("title")) {
            pageTitle = intent.getStringExtra("title");
            intent.putExtra("title", "");
        }
        if (intent.hasExtra("promotionId36")) {
            promotionId = intent.getStringExtra("promotionId36");
            intent.putExtra("promotionId36", "");
        }
        if (intent.hasExtra("promotionUrl")) {
            promotionUrl = intent.getStringExtra("promotionUrl");
            intent.putExtra("promotionUrl", "");
        }
        if (intent.hasExtra("editUrl")) {
            editUrl = intent.getStringExtra("editUrl");
            intent.putExtra("editUrl", "");
        }
        if (intent.hasExtra("states")) {
            states = intent.getStringExtra("states");
            intent.putExtra("states", "");
        }
        if (intent.hasExtra("dataId")) {
            dataId = intent.getStringExtra("dataId");
            intent.putExtra("dataId", "");
            // A non-empty dataId starts two requests: one for the collect status shown by the star
            // icon, and one for the template details used by the share actions, the poster action
            // and the avatar.
            if (!dataId.equals("")) {
                checkCollectStatus(dataId);
                loadTemplateDetails(dataId);
            }
        }
        shareButton = (ImageView) findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);
        collectButton = (ImageView) findViewById(R.id.collect_button);
        collectButton.setOnClickListener(this);
        titleView3 = (TextView) findViewById(R.id.tv_title);
        backLayout = (LinearLayout) findViewById(R.id.layout_title_bar_back);
        backLayout.setOnClickListener(this);
        headImage = (ImageView) findViewById(R.id.image_head);
        headImage.setOnClickListener(this);
        progressView = findViewById(R.id.p);
        // The progress bar spans the display width and is 1 dp tall; onProgressChanged in
        // ChromeClient drives it from 0 to 100.
        progressController = new ProgressAnimator(progressView, getWindowManager().getDefaultDisplay().getWidth()).setBarHeight(CommonUtils.dipToPixel(this, 1.0f));
        webView = (WebView) findViewById(R.id.webView);
        editLayout = (LinearLayout) findViewById(R.id.goToEdit);// 编辑按钮
        editText = (TextView) findViewById(R.id.edit_text);
        editLayout.setOnClickListener(this);
        closeButton = (ImageView) findViewById(R.id.white_close);// 关闭按钮
        backArrow = (ImageView) findViewById(R.id.iv_back_arrow);
        previewButton = (TextView) findViewById(R.id.preview);// 预览按钮
        previewButton.setOnClickListener(this);
        skipButton = (TextView) findViewById(R.id.btn_title_bar_skip);// 下一步按钮
        skipButton.setOnClickListener(this);
        manageLayout = (RelativeLayout) findViewById(R.id.layout_manage);
        // fromType defaults to an empty string when the extra is absent. It steers title styling,
        // the share choices, back handling and several bridge branches.
        if (intent.hasExtra("from")) {
            fromType = intent.getStringExtra("from");
            intent.putExtra("from", "");
            LogUtils.log("from=", fromType);
        }
        setTitleStyle(pageTitle, extraLabel, fromType);
        final WebSettings settings = webView.getSettings();
        CookieManager.getInstance().setAcceptCookie(true);
        // JavaScript must be enabled for page scripts to reach the bridge object added next.
        settings.setJavaScriptEnabled(true);
        // 本地方法(javascript调用android方法)
        webView.addJavascriptInterface(new HudongbaProJS(this, handler), bridgeName);
        settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        settings.setPluginState(WebSettings.PluginState.ON);
        // 提高渲染优先级
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        String ua = settings.getUserAgentString();
        // Keeps the default user agent and appends a marker to it, so the page sees the normal
        // browser string plus this suffix.
        settings.setUserAgentString(ua + "Example.App");// 设置额外的用户代理字符串
        // 本地缓存
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure subresources, such as
            // images, on Lollipop and later.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        //设置是否缓存以及选择缓存策略
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            settings.setDatabaseEnabled(true);
            // The database and app cache live under the files directory at webCachePath, the same
            // folder that clearWebCache removes in onDestroy.
            String cacheDirPath = getFilesDir().getAbsolutePath() + webCachePath;
            settings.setDatabasePath(cacheDirPath);
            settings.setAppCachePath(cacheDirPath);
            settings.setAppCacheEnabled(true);
        }
        // 启用地理定位
        settings.setGeolocationEnabled(true);
        // 开启DOM storage API 功能
        settings.setDomStorageEnabled(true);
        // PageClient keeps every navigation inside this WebView, and ChromeClient supplies alerts,
        // geolocation prompts, progress updates and file choosing.
        pageClient = new PageClient();
        /**
         * 设置WebViewClient, ChromeClient
         */
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(new ChromeClient());
        /**
         * 开始加载
         */
        syncCookies(url);
        webView.loadUrl(url);
    }

    /**
     * Replaces the WebView cookies with three login values for url's domain: clientId,
     * loginUserSign and userId36, read at call time. The write is then persisted, with sync before
     * Lollipop and flush after, so a load or reload that follows can send them.
     */
    public void syncCookies(String url) {
        CookieSyncManager.createInstance(WebViewActivity.this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session and persistent cookies are both cleared before the login cookies are written.
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();

        String clientId = this.clientId;
        String loginUserSign = AppStore.getLoginSign();
        String userId36 = AppStore.getUserId();
        // Each cookie is set against url with a Domain attribute, so hosts under that domain also
        // receive it.
        cookieManager.setCookie(url, "clientId=" + clientId + ";Domain=.webapp.example;Path = /");
        cookieManager.setCookie(url, "loginUserSign=" + loginUserSign + ";Domain=.webapp.example;Path = /");
        cookieManager.setCookie(url, "userId36=" + userId36 + ";Domain=.webapp.example;Path = /");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
        if (CookieManager.getInstance().hasCookies()) {
            CookieManager.getInstance().getCookie(url);
        }
    }

    /**
     * Fetches the template details for the id and stores them in templateDetails for the share and
     * poster actions. It also loads the designer's avatar into headImage, with a default face as
     * placeholder. Failures are only logged, which leaves templateDetails null.
     */
    private void loadTemplateDetails(String templateId) {
        TemplateDetailService detailRequest = new TemplateDetailService();
        detailRequest.loadDetails(templateId, new GenericCallback<String>() {
            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(resultErrorEntity));
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                LogUtils.log(TAG, "onComplete" + data);
                Gson gson = new Gson();
                templateDetails = gson.fromJson(data, TemplateDetailsBean.class);
                ImageLoader.loadUrlWithPlaceholder(WebViewActivity.this, ApiConfig.emptyDefault + templateDetails.getTemplateDesignerHead(), R.drawable.face_default_ad, headImage);// 加载头像
            }
        });
    }

    /**
     * Asks whether the template is collected and passes the isCollect string to updateCollectIcon;
     * a body without that key gives an empty string, which shows as not collected.
     */
    private void checkCollectStatus(String templateId) {
        TemplateIdRequest templateIdRequest = new TemplateIdRequest();
        templateIdRequest.loadTemplate(templateId, new GenericCallback<String>() {
            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(resultErrorEntity));
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onMessage(String message) {
                LogUtils.log(TAG, "onNetError");
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                LogUtils.log(TAG, "onComplete" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String isCollect = jsonObject.optString("isCollect");
                    updateCollectIcon(isCollect);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles the title-bar views registered in initViews. The skip button asks the page for its
     * data by calling getData with only a type: preview when fromType is 1, post otherwise. If the
     * page answers through the bridge, the post or preview branch of dispatchJsMessage takes over.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_button:
                //分享
                if (fromType.equals("1")) {
                    //模板分享
                    showTemplateShareDialog();
                    StatisticsUtils.trackEvent("template_share");
                } else {
                    showShareDialog();
                }
                break;
            case R.id.collect_button:
                //收藏
                if (CommonUtils.isUserLoggedIn()) {
                    // collectFlag mirrors the icon set by updateCollectIcon. A value of 1 sends
                    // the uncollect request type, and anything else sends the collect type, both
                    // for dataId.
                    if (collectFlag.equals("1")) {
                        //取消收藏
                        collectTemplate(dataId, "2511");
                    } else {
                        //收藏
                        collectTemplate(dataId, "2510");
                    }
                } else {
                    IntentUtils.startActivity(WebViewActivity.this, PhoneLoginActivity.class);
                }
                break;
            case R.id.image_head:
                // Tapping the avatar only records an event.
                StatisticsUtils.trackEvent("template_avatar");
                break;
            case R.id.btn_title_bar_skip:
                //点击完成和发布（模板预览界面点击完成是保存，编辑点击发布）
                if (fromType.equals("1")) {
                    jsType = "preview";
                } else {
                    jsType = "post";
                }
                // With 发布 as the button text, clearing edited here means the page's post reply
                // opens MoreSettingsActivity instead of returning to MainActivity.
                if (skipButton.getText().toString().trim().equals("发布")) {
                    edited = false;
                }
                callJs("javascript:ProJsForApp.getData(\"" + jsType + "\")");
                break;
            case R.id.layout_title_bar_back:
                // from 8 goes to the mine tab of the main screen instead of stepping back in the
                // page history.
                if (fromType.equals("8")) {
                    startMainTab(WebViewActivity.this, "mine_tab");
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        // With unsaved edits, the prompt's first listener asks the page to save:
                        // as preview for from 6, as post for from 4, and otherwise with the
                        // current jsType. The second listener closes the screen without saving.
                        if (edited) {
                            DialogUtil2.showDefineDialogWithClose(WebViewActivity.this, "提示", "是否保存更改后的内容？", "不保存", "保存", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (fromType.equals("6")) {
                                                jsType = "preview";
                                            } else if (fromType.equals("4")) {
                                                jsType = "post";
                                            }
                                            callJs("javascript:ProJsForApp.getData(\"" + jsType + "\")");
                                            DialogUtil2.dismissDialog();
                                        }
                                    }, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogUtil2.dismissDialog();
                                    StatisticsUtils.trackEvent("h5_pagedown_edit_quit");
                                    closeActivity();
                                }
                            }
                            );
                        } else {
                            closeActivity();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Share sheet with four actions: share to a friend, open a poster screen, open a QR code
     * screen and copy the link. Template pages (fromType 1) take their share data from
     * templateDetails. Other pages fetch it by promotionId or use the promotionUrl from the
     * launching Intent.
     */
    private void showShareDialog() {
        StatisticsUtils.trackEvent("share");
        DialogUtil2.showShareDialog(R.layout.promotion_dialog, WebViewActivity.this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享给朋友
                if (fromType.equals("1")) {
                    //模板
                    if (templateDetails != null) {
                        String title = templateDetails.getTemplateTitle();
                        String desc = templateDetails.getTemplateShareContent();
                        String shareUrl = templateDetails.getTemplateShareUrl();
                        String posterImage = templateDetails.getTemplatePosterImage();
                        shareHelper.shareWebpage(WebViewActivity.this, title, desc, shareUrl, ApiConfig.emptyDefault + posterImage);
                    } else {
                        ToastUtils.showToast(WebViewActivity.this, "分享失败");
                    }
                } else {
                    //报名，抽奖
                    fetchShareData(promotionId);
                }
                DialogUtil2.dismissDialog();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the poster screen: from 3 and from 5 open PosterActivity tagged for
                // sign-up or lottery, and from 2 opens H5PosterActivity. from 1 picks by the
                // template's promotionType 1, 2 or 3 and attaches its share fields. Other values
                // open nothing and only close the dialog.
                Bundle bundle = new Bundle();
                bundle.putString("promotionId36", promotionId);
                //活动海报
                if (fromType.equals("3")) {
                    //报名
                    bundle.putString("tag", "报名");
                    IntentUtils.startActivityWithBundle(WebViewActivity.this, PosterActivity.class, bundle);
                } else if (fromType.equals("5")) {
                    //抽奖
                    bundle.putString("tag", "抽奖");
                    IntentUtils.startActivityWithBundle(WebViewActivity.this, PosterActivity.class, bundle);
                } else if (fromType.equals("2")) {
                    IntentUtils.startActivityWithBundle(WebViewActivity.this, H5PosterActivity.class, bundle);
                } else if (fromType.equals("1")) {
                    //模板
                    if (templateDetails != null) {
                        String promotionType = templateDetails.getPromotionType();
                        String title = templateDetails.getTemplateTitle();
                        String desc = templateDetails.getTemplateShareContent();
                        String shareUrl = templateDetails.getTemplateShareUrl();
                        String posterImage = templateDetails.getTemplatePosterImage();
                        bundle.putString("shareTitle", title);
                        bundle.putString("shareDesc", desc);
                        bundle.putString("shareUrl", shareUrl);
                        bundle.putString("shareImage", posterImage);
                        if (promotionType.equals("1")) {
                            //宣传
                            IntentUtils.startActivityWithBundle(WebViewActivity.this, H5PosterActivity.class, bundle);
                        } else if (promotionType.equals("2")) {
                            //报名
                            bundle.putString("tag", "报名");
                            IntentUtils.startActivityWithBundle(WebViewActivity.this, PosterActivity.class, bundle);
                        } else if (promotionType.equals("3")) {
                            bundle.putString("tag", "抽奖");
                            IntentUtils.startActivityWithBundle(WebViewActivity.this, PosterActivity.class, bundle);
                        }
                    }
                }
                DialogUtil2.dismissDialog();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                //生成二维码分享
                if (fromType.equals("1") && templateDetails != null) {
                    //模板
                    promotionUrl = templateDetails.getTemplateShareUrl();
                }
                // 生成二维码
                if (CommonUtils.isNullOrEmpty(promotionUrl)) {
                    ToastUtils.showToast(WebViewActivity.this, "生成二维码失败");
                    DialogUtil2.dismissDialog();
                    return;
                }
                // A template page has already replaced promotionUrl with the template share URL;
                // an empty URL returned earlier with a toast, before QRCodeActivity could open.
                Bundle bundle = new Bundle();
                bundle.putString("promotionUrl", promotionUrl);
                IntentUtils.startActivityWithBundle(WebViewActivity.this, QRCodeActivity.class, bundle);
                DialogUtil2.dismissDialog();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                //复制链接分享
                if (fromType.equals("1")) {
                    //模板
                    if (templateDetails != null) {
                        promotionUrl = templateDetails.getTemplateShareUrl();
                    } else {
                        ToastUtils.showToast(WebViewActivity.this, "复制失败，请稍后再试");
                    }
                }
                if (CommonUtils.isNotBlank(promotionUrl)) {
                    CommonUtils.copyToClipboard(WebViewActivity.this, promotionUrl, "已复制到粘贴板");
                } else {
                    ToastUtils.showToast(WebViewActivity.this, "复制失败，请稍后再试");
                }
                DialogUtil2.dismissDialog();
            }

        });
    }

    // 微信分享
    public void fetchShareData(String promotionId) {
        PromotionIdRequest promotionIdRequest = new PromotionIdRequest();
        promotionIdRequest.loadPromotion(promotionId, new GenericCallback<String>() {
            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(resultErrorEntity));
                dismissLoading();
            }

            @Override
            public void onComplete() {
                showLoading(true);
            }

            @Override
            public void onMessage(String message) {
                LogUtils.log(TAG, "onNetError" + message);
                dismissLoading();
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                LogUtils.log(TAG, "onComplete" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String shareTitle = jsonObject.optString("shareTitle", "");
                    String shareUrl = jsonObject.optString("shareUrl", "");
                    String shareImage = jsonObject.optString("shareImage", "");
                    String shareDesc = jsonObject.optString("shareDesc", "");
                    dismissLoading();
                    shareHelper.shareWebpage(WebViewActivity.this, shareTitle, shareDesc, shareUrl, ApiConfig.emptyDefault + shareImage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets both the icon and the collectFlag field from the server value. 1 means collected, and
     * any other value, including an empty string, is stored as 0.
     */
    private void updateCollectIcon(String collectFlag) {
        if (collectFlag.equals("1")) {
            collectButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_collected));
            this.collectFlag = "1";
        } else {
            collectButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_nocollect));
            this.collectFlag = "0";
        }
    }

    /**
     * Sends a collect or uncollect request of the given type for id. The 2510 type calls
     * loadTemplate and, on success, marks the template collected. Any other type calls
     * loadTemplates and marks it uncollected. Failures are only logged, so the icon keeps its
     * current state.
     */
    public void collectTemplate(final String id, String type) {
        LogUtils.log(TAG, "templateId" + id);
        PromotionListRequest promotionListRequest = new PromotionListRequest(type);
        if (type.equals("2510")) {
            promotionListRequest.loadTemplate(id, new GenericCallback<String>() {
                @Override
                public void onError(ResultErrorEntity resultErrorEntity) {
                    LogUtils.log(TAG, "onDataError收藏" + CommonUtils.toJson(resultErrorEntity));
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onMessage(String message) {
                }

                @Override
                public void onSuccess(String data) {
                    super.onSuccess(data);
                    LogUtils.log(TAG, "onComplete收藏" + data);
                    ToastUtils.showToast(WebViewActivity.this, "已收藏");
                    updateCollectIcon("1");
                    StatisticsUtils.trackEvent("template_collection");
                }
            });
        } else {
            promotionListRequest.loadTemplates(id, new GenericCallback<String>() {
                @Override
                public void onError(ResultErrorEntity resultErrorEntity) {
                    LogUtils.log(TAG, "onDataError取消收藏" + CommonUtils.toJson(resultErrorEntity));
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onMessage(String message) {
                }

                @Override
                public void onSuccess(String data) {
                    super.onSuccess(data);
                    LogUtils.log(TAG, "onComplete取消收藏" + data);
                    ToastUtils.showToast(WebViewActivity.this, "已取消收藏");
                    updateCollectIcon("0");
                    StatisticsUtils.trackEvent("template_nocollection");
                }
            });
        }
    }

    /**
     * Holds the activity weakly so queued bridge messages do not keep a finished activity alive;
     * once the reference is cleared, messages are dropped instead of dispatched.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<WebViewActivity> activityRef;
        private WebViewActivity activity;

        private WeakHandler(WebViewActivity activity) {
            this.activityRef = new WeakReference<WebViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null) {
                return;
            }

            activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.dispatchJsMessage(msg);
        }
    }

    /**
     * Browser-side hooks for the page: native dialogs for alerts and location requests, the
     * progress bar, and file choosing for upload fields.
     */
    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true means the app handles the alert. The page stays blocked until
            // result.confirm runs, so the dialog is made non-cancelable and its confirm button is
            // what releases it.
            DialogUtil2.showDefineDialog(WebViewActivity.this, "Alert", message, "", "确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.confirm();
                    DialogUtil2.dismissDialog();
                }
            });
            DialogUtil2.dialog.setCancelable(false);
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        /**
         * The user's choice is passed with retain set to false, so the WebView asks again on the
         * next request from the same origin.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // 设置地理定位权限，由用户决定是否允许
            DialogUtil.showNoTitleTwoButtonDialog(WebViewActivity.this, origin + " 想获取你的位置", "允许", "不允许",
                    v -> callback.invoke(origin, true, false), v -> callback.invoke(origin, false, false));
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100 and is passed straight to the progress bar.
            progressController.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        // For Android  >= 5.0
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Keeps the callback for onActivityResult, which answers it under request 48082. If no
            // chooser can be opened, resetUploadCallbacks answers null at once so the page is not
            // left waiting. Returning true tells the WebView that the app handles the chooser.
            uploadMessageAboveL = filePathCallback;
            try {
                CommonUtils.openFileChooser(WebViewActivity.this, 48082);
            } catch (Exception e) {
                e.printStackTrace();
                resetUploadCallbacks();
                showToast("打开文件管理器失败，请检测是否安装文件管理器", Toast.LENGTH_LONG);
            }
            return true;
        }
    }


    /**
     * Mostly defers to the default behaviour. Error reports are ignored, and onReceivedSslError
     * keeps the default handling, which cancels the load.
     */
    private class PageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * 接收SSL错误
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets this WebView load every link itself rather than handing it to
            // another app.
            return false;
        }

    }

    @Override
    protected void onResume() {
        //onResume put web view runtime into resume status(start all the timers such as flash animate)
        try {
            // Looked up by reflection, so a failing lookup or call only prints a stack trace. The
            // WebView resumes before the activity does, and in onPause it pauses before the
            // activity does.
            webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        //onPause put web view runtime into pause status(pause all the timers such as flash animate)
        try {
            webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Drops queued bridge messages so none reach dispatchJsMessage after teardown. It then
     * destroys the WebView, closes any open shared dialog, deletes the cache files and unregisters
     * payReceiver, balancing the registration made in initViews.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            // 隐藏并移除所有子View
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            // 销毁WebView
            webView.destroy();
        }
        DialogUtil2.dismissDialog();
        clearWebCache();
        unregisterReceiver(payReceiver);
    }

    /**
     * Deletes the WebView database files and three folders: the app cache under webCachePath, a
     * webviewCache folder in the cache directory, and the private webview directory. Failures are
     * printed and skipped so teardown continues.
     */
    public void clearWebCache() {
        try {
            // deleteDatabase returns false for a file that does not exist rather than throwing.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        String path = getFilesDir().getAbsolutePath() + webCachePath;
        File appCacheDir = new File(path);
        path = getCacheDir().getAbsolutePath() + "/webviewCache";
        File webviewCacheDir = new File(path);
        File webviewDir = this.getDir("webview", Context.MODE_PRIVATE);
        try {
            if (webviewCacheDir.exists())
                FileUtil.deleteFile(webviewCacheDir);
            if (appCacheDir.exists())
                FileUtil.deleteFile(appCacheDir);
            if (webviewDir.exists())
                FileUtil.deleteFile(webviewDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps back in the page history first and closes only when there is none; onKeyDown handles
     * the back key earlier with its own rules.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            closeActivity();
        }
    }

    /**
     * Takes the back key before onBackPressed. from 8 jumps to the mine tab, page history steps
     * back, unsaved edits get a save prompt, and an unedited page with no history closes at once.
     * The handled cases return true, and the closing case falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromType.equals("8")) {
                startMainTab(WebViewActivity.this, "mine_tab");
                return true;
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                    // Stepping back in history also closes any shared dialog still showing.
                    DialogUtil2.dismissDialog();
                    return true;
                } else {
                    if (edited) {
                        DialogUtil2.showDefineDialogWithClose(WebViewActivity.this, "提示", "是否保存更改后的内容？", "不保存", "保存", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (fromType.equals("6")) {
                                            jsType = "preview";
                                        } else if (fromType.equals("4")) {
                                            jsType = "post";
                                        }
                                        callJs("javascript:ProJsForApp.getData(\"" + jsType + "\")");
                                        DialogUtil2.dismissDialog();
                                    }
                                }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil2.dismissDialog();
                                StatisticsUtils.trackEvent("h5_pagedown_edit_quit");
                                closeActivity();
                            }
                        }
                        );
                        return true;
                    } else {
                        closeActivity();
                    }
                    // Reached only after closeActivity on an unedited page; the dialog is
                    // dismissed, and the key then goes to the default handler.
                    DialogUtil2.dismissDialog();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * 关闭界面
     */
    protected void closeActivity() {
        // finish() plus a reverse slide animation; this is the close used by most exits from this
        // screen.
        this.finish();
        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * Receives evaluateJavascript results; script return values are not used.
     */
    private static void onJsResult(String s) {
    }

    /**
     * Runs a script string in the page. Before KitKat it goes through loadUrl, which needs the
     * javascript: prefix. evaluateJavascript reads that same prefix as a statement label, so one
     * string works on both paths.
     */
    private void callJs(String jsString) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl(jsString);
        } else {
            webView.evaluateJavascript(jsString, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    onJsResult(s);
                }
            });
        }
    }

    // 重置上传回调
    private void resetUploadCallbacks() {
        // uploadMessage is checked first, and only one callback is answered and cleared per call.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        } else if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    private String templateId = "";// 模板发布用
    private String pageTitle = "";// 页面标题
    private String fromType = ""; // 从哪里过来
    private String extraLabel = "";
    private String collectFlag = "0";// 是否已收藏
    private String promotionId = ""; // promotionId36
    private String promotionUrl = ""; // 分享链接
    private String editUrl = "";// 报名开关状态
    private String dataId = "";// 收藏id（模板id）
    private RelativeLayout manageLayout;
    private String states = "";// 模板详情
    /**
     * Uses ApiConfig.clientId when it is set, otherwise the value cached under clientId. It is
     * computed once when the activity object is created, then sent in cookies and in the
     * loginState and login replies.
     */
    String clientId = "".equals(ApiConfig.clientId) ? CacheHelper.getString(MainApplication.appContext, "clientId", "") : ApiConfig.clientId; // 客户端标识


    /**
     * Type of the last bridge message or title-bar request. Replies from editors, the map and
     * image upload are tagged with its value at reply time, so a newer message arriving first
     * changes the tag.
     */
    private String jsType = "text";

    /**
     * 初始化图片选择器
     */
    private void initImagePicker(String screenLP, int with) {
        // 按比例计算裁剪框和输出图片的尺寸
        float screenLP1 = Float.valueOf(screenLP);
        // The crop box and the output share one size: width is ratio times base and height is the
        // base, both in dp and converted by dipToPixel. For example, a ratio of 1.5 with base 250
        // gives 375 by 250 dp. screenLP must parse as a float, or Float.valueOf throws.
        float with1 = with;
        int finaWith = CommonUtils.dipToPixel(this, (screenLP1 * with1));// 最终图片裁剪值
        int finaHight = CommonUtils.dipToPixel(this, (with1));
        // ImagePicker is a shared singleton, so these settings replace whatever another screen
        // set; single mode with crop yields one cropped image.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true);
        imagePicker.setSelectLimit(5);
        imagePicker.setSaveRectangle(false);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(finaWith);
        imagePicker.setFocusHeight(finaHight);
        imagePicker.setOutPutX(finaWith);
        imagePicker.setOutPutY(finaHight);
    }

    // 上传图片
    public void uploadImage(String fileUrl) {
        // 将图片转为base64
        String fileBase64 = FileBase64Util.encodeFileToBase64(fileUrl);
        // The file is sent both by path and as Base64. On success, a non-blank server path goes to
        // the page URL-encoded and tagged with the current jsType. A failure shows a toast and
        // sends nothing to the page.
        ImageUploadService imageUploadService = new ImageUploadService();
        imageUploadService.upload(fileUrl, fileBase64, new GenericCallback<UpLoadImageEntity>() {
            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                ToastUtils.showToast(WebViewActivity.this, "上传图片失败，请稍后再试");
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onSuccess(UpLoadImageEntity data) {
                LogUtils.log(TAG, data.path + "--" + data.url);
                if (CommonUtils.isNotBlank(data.path)) {
                    callJs("javascript:ProJsForApp.getData(\"" + jsType + "\",'" + CommonUtils.urlEncode(data.path) + "');");
                }
            }
        });
    }
}
