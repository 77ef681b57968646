/*
 * Shows the personal-center tab and refreshes it on every resume. When no user is logged in it
 * resets the counters and labels. Otherwise it sends separate requests for wealth, unread count,
 * publisher auth info and click/share/join stats, and each callback writes straight into its own
 * views. Every resume also requests invite data that fills a scrolling list of help templates
 * through the inner adapter, and the same request with action "2805" fetches the content for a
 * WeChat webpage share. A broadcast receiver, registered in initViews and unregistered in
 * onDestroy, sets a flag that makes the next filled list call startScroll(true). Taps go through a
 * 500 ms repeat check, and most entries open the phone login screen instead when no user is logged
 * in.
 */
package com.belnevex.pro.hudongba.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.adapter.WealthEnity;
import app.api.service.callback.GenericCallback;
import app.api.service.request2.PublishUserRequest;
import app.api.service.request2.RedCountRequest;
import app.api.service.request2.ShareStatsRequest;
import app.api.service.request2.StateFilterRequest;
import app.api.service.request2.WealthService;
import app.api.service.entity.InviteFriendsDataBean;
import app.api.service.entity.ResultErrorEntity;

import com.google.gson.Gson;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.personalcenter.AssistanceTemplateActivity;
import com.belnevex.pro.hudongba.activity.personalcenter.ChangeUserInfoActivity;
import com.belnevex.pro.hudongba.activity.personalcenter.ContactServiceActivity;
import com.belnevex.pro.hudongba.activity.personalcenter.CreateWechatMomentsActivity;
import com.belnevex.pro.hudongba.activity.personalcenter.MyCollectionActivity;
import com.belnevex.pro.hudongba.activity.personalcenter.MyHuDouActivity;
import com.belnevex.pro.hudongba.activity.personalcenter.MyRewardActivity;
import com.belnevex.pro.hudongba.activity.personalcenter.MyWalletctivity;
import com.belnevex.pro.hudongba.activity.personalcenter.NoticeActivity;
import com.belnevex.pro.hudongba.activity.personalcenter.PhoneLoginActivity;
import com.belnevex.pro.hudongba.activity.personalcenter.PurchasedTemplateActivity;
import com.belnevex.pro.hudongba.activity.personalcenter.SettingActivity;
import com.belnevex.pro.hudongba.base.BaseTabActivity;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CloseActivitys;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.CopywriterUtil;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.StatisticsUtils;
import com.belnevex.pro.hudongba.utils.WeChatShareUtil;
import com.belnevex.pro.hudongba.view.LimitScrollerView;
import com.belnevex.pro.hudongba.view.image.ImageLoader;
import com.belnevex.pro.hudongba.view.uiview.CircleImageView;
import com.belnevex.pro.hudongba.zxing.ScanActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab个人中心
 */
public class TabMeActivity extends BaseTabActivity implements View.OnClickListener {

    /**
     * Log tag used by the request callbacks below.
     */
    private static final String TAG = TabMeActivity.class.getSimpleName();

    private TextView hudouNumText, moneyNumText, praiseCountText;
    private TextView boughtTemplateText, contactServiceText;
    private TextView hitsText, shareText, joinText;
    private TextView joinProText, loginText, inviteFriendsText;
    private ImageView settingImage, scanImage, noticeImage;
    private TextView myCollectText;
    private CircleImageView headImage;
    private Bitmap avatarBitmap = null;
    /**
     * Last unread count parsed from the red-count reply. The notice screen receives it as
     * "allCount", and it drops back to 0 when the reply is "0" or blank.
     */
    private int unreadCount = 0;

    private ImageView authStateImage;
    private TextView authStateText;
    private LinearLayout authLayout;

    /**
     * Template list from the latest non-share invite reply. The adapter is handed this same
     * reference through setData.
     */
    List<InviteFriendsDataBean.TemplateHelpListBean> templateHelpList;

    /**
     * Registered with the WeChat API in initViews, before any share can be requested. It is used
     * only by the "2805" branch of loadInviteData.
     */
    private WeChatShareUtil shareHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_me);

        // initViews looks every view up by id, so the layout must be set first.
        initViews();
    }

    private void initViews() {

        shareHelper = new WeChatShareUtil();
        shareHelper.registerWxApi(this);
        // The receiver below reacts only to broadcasts with this action and uses them to set
        // loginStatus.
        IntentFilter filter = new IntentFilter("isLogin.action");

        // Gives wealth a non-null value before the first wealth reply replaces it in
        // loadUserStats.
        wealth = new WealthEnity();
        // Must stay paired with the unregisterReceiver call in onDestroy, because Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        registerReceiver(loginReceiver, filter);

        settingImage = (ImageView) findViewById(R.id.image_setting);
        settingImage.setOnClickListener(this);

        loginText = (TextView) findViewById(R.id.login_tv);
        loginText.setOnClickListener(this);

        myCollectText = (TextView) findViewById(R.id.text_my_collect);
        myCollectText.setOnClickListener(this);
        //邀请好友
        inviteFriendsText = (TextView) findViewById(R.id.invite_friends);
        inviteFriendsText.setOnClickListener(this);

        //我要参与
        joinProText = (TextView) findViewById(R.id.join_pro);
        joinProText.setOnClickListener(this);

        scanImage = (ImageView) findViewById(R.id.scan_image);
        scanImage.setOnClickListener(this);

        noticeImage = (ImageView) findViewById(R.id.notice);
        noticeImage.setOnClickListener(this);

        headImage = (CircleImageView) findViewById(R.id.image_head);
        headImage.setOnClickListener(this);

        hudouNumText = (TextView) findViewById(R.id.my_hudou_num);
        moneyNumText = (TextView) findViewById(R.id.money_num);

        // These two layouts have no field of their own; their ids are handled directly in onClick.
        findViewById(R.id.my_wallet_layout).setOnClickListener(this);
        findViewById(R.id.my_hudou_layout).setOnClickListener(this);

        authStateImage = (ImageView) findViewById(R.id.iv_auth_state);
        authStateText = (TextView) findViewById(R.id.tv_auth_state);
        authLayout = (LinearLayout) findViewById(R.id.linearLayout_auth);

        boughtTemplateText = (TextView) findViewById(R.id.bought_template);
        boughtTemplateText.setOnClickListener(this);

        contactServiceText = (TextView) findViewById(R.id.contact_service);
        contactServiceText.setOnClickListener(this);

        // Badge for the unread count. loadUserStats shows it or hides it.
        praiseCountText = (TextView) findViewById(R.id.tv_praise_comment_count1);

        joinText = (TextView) findViewById(R.id.text_join);
        shareText = (TextView) findViewById(R.id.text_share);
        hitsText = (TextView) findViewById(R.id.text_hits);

        // Must run in onCreate, because onStart calls limitScroller right after and would
        // otherwise find it null.
        initScroller();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Scrolling runs only while the screen is visible; it is started here and stopped in
        // onStop.
        limitScroller.startScroll();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when coming back from the stopped state. Android then also calls onStart, which
        // starts the scroller as well.
        limitScroller.startScroll();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the scroller's timed movement while the tab is not visible.
        limitScroller.stopScroll();
    }

    @Override
    protected void onResume() {
        super.onResume();

        CloseActivitys.getInstance().clearActivities();

        // Logged-out state: every counter shows "0", the auth row and badge are hidden, the
        // default avatar is shown, and the template list is hidden and stopped, so no list from an
        // earlier session stays on screen.
        if (!CommonUtils.isUserLoggedIn()) {
            loginText.setText("未登录");
            authLayout.setVisibility(View.GONE);
            headImage.setImageResource(R.drawable.default_headpic);

            scrollLayout.setVisibility(View.GONE);
            if (limitScroller != null) {
                limitScroller.stopScroll();
            }
            hudouNumText.setText("0");
            moneyNumText.setText("0");
            hitsText.setText("0");
            shareText.setText("0");
            joinText.setText("0");
            praiseCountText.setVisibility(View.GONE);
        } else {
            //已登录了
            loadUserStats();

            loadAuthInfo();

            loadShareStats();

            // Name and avatar come from values that loadAuthInfo cached in AppStore on an earlier
            // run. Its fresh reply redraws them again.
            loginText.setText(CommonUtils.isNotBlank(AppStore.getUserName()) ? AppStore.getUserName() : "");
            // The server supplies a relative path, which is joined to ApiConfig.emptyDefault;
            // default_headpic is shown while loading or on failure.
            ImageLoader.loadUrlWithPlaceholder(this, ApiConfig.emptyDefault + AppStore.getUserHead(), R.drawable.default_headpic, headImage);
            authLayout.setVisibility(View.VISIBLE);
            // Auth label mapping: authState "2" with applyValidateState "0" gives the certified
            // icon; "1" gives expired; any other validate state gives expiring soon; any authState
            // other than "2" gives not certified. loadAuthInfo repeats this mapping, so keep both
            // in step.
            if (AppStore.getPublishAuthState().equals("2")) {
                if (AppStore.getPublishApplyValidateState().equals("0")) {
                    authStateImage.setImageResource(R.drawable.yirenzheng);
                    authStateText.setText("已认证");
                } else if (AppStore.getPublishApplyValidateState().equals("1")) {
                    authStateImage.setImageResource(R.drawable.weirenzheng);
                    authStateText.setText("已过期");
                } else {
                    authStateImage.setImageResource(R.drawable.weirenzheng);
                    authStateText.setText("即将过期");
                }
            } else {
                authStateImage.setImageResource(R.drawable.weirenzheng);
                authStateText.setText("未认证");
            }

        }

        // Runs on every resume, logged in or not. Action "2806" takes the list branch of
        // loadInviteData's callback, not the share branch.
        loadInviteData("-1", "2806");

        // A copywriter value of exactly "0" hides the invite entry. A blank or other value leaves
        // its visibility as it is, and nothing here makes it visible again.
        String inviteSwitch = CopywriterUtil.getCopywriter("pro_invite_friend");
        if (CommonUtils.isNotBlank(inviteSwitch) && inviteSwitch.equals("0"))
            inviteFriendsText.setVisibility(View.GONE);
    }

    /**
     * 获取点击、分享、参与的数量
     */

    private void loadShareStats() {
        // The reply is a JSON object. optString returns "" for a missing key, so a missing count
        // blanks its view; malformed JSON is caught and all three views keep their old text.
        new ShareStatsRequest().load(new GenericCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.log(TAG, "onComplete" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String hits = jsonObject.optString("hits");
                    String share = jsonObject.optString("share");
                    String join = jsonObject.optString("join");
                    hitsText.setText(hits);
                    shareText.setText(share);
                    joinText.setText(join);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                // Errors are only logged, so the counters keep whatever they showed before.
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(resultErrorEntity));
            }

            @Override
            public void onMessage(String errorMsg) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        // When ClickUtils reports this tap as a repeat within 500 ms, the tap is ignored. The
        // dialog buttons below apply the same check.
        if (ClickUtils.isRepeatClick(500L)) {
            return;
        }
        switch (v.getId()) {

            //已购模板
            case R.id.bought_template:
                if (CommonUtils.isUserLoggedIn()) {
                    IntentUtils.startActivity(this, PurchasedTemplateActivity.class);
                } else {
                    initMonitor();
                }
                break;
            // Contact service opens without any login check, as does settings.
            case R.id.contact_service:

                StatisticsUtils.trackEvent("personal_contact");
                //联系客服
                IntentUtils.startActivity(this, ContactServiceActivity.class);

                break;
            case R.id.image_head:

                if (CommonUtils.isUserLoggedIn()) {
                    StatisticsUtils.trackEvent("personal_editing");
                    IntentUtils.startActivity(this, ChangeUserInfoActivity.class);
                } else {
                    initMonitor();
                }
                break;
            // 邀请好友跳转
            case R.id.invite_friends:
                StatisticsUtils.trackEvent("personal_invite");
                // The dialog gets three listeners. The first opens MyRewardActivity, the second
                // shows loading and requests share data with action "2805", and the third opens
                // CreateWechatMomentsActivity. Each one sends a logged-out user to the login
                // screen instead.
                DialogUtil2.showRewardDialog(this, "1", "", R.layout.invite_dialog,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ClickUtils.isRepeatClick(500L)) {
                                    return;
                                }
                                if (CommonUtils.isUserLoggedIn())
                                    IntentUtils.startActivity(TabMeActivity.this, MyRewardActivity.class);
                                else {
                                    initMonitor();
                                }

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ClickUtils.isRepeatClick(500L)) {
                                    return;
                                }
                                if (CommonUtils.isUserLoggedIn()) {

                                    // Every callback path of loadInviteData calls dismissLoading,
                                    // so the indicator closes on success, error or message.
                                    showLoading(true);
                                    loadInviteData("", "2805");

                                } else {
                                    initMonitor();
                                }

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ClickUtils.isRepeatClick(500L)) {
                                    return;
                                }
                                if (CommonUtils.isUserLoggedIn()) {
                                    IntentUtils.startActivity(TabMeActivity.this, CreateWechatMomentsActivity.class);
                                } else {
                                    initMonitor();
                                }

                            }
                        });
                break;
            case R.id.scan_image:
                StatisticsUtils.trackEvent("personal_scan");
                if (CommonUtils.isUserLoggedIn()) {
                    startActivityForResult(new Intent(this, ScanActivity.class)
                            .putExtra("from", "tabHome"), 10011);
                } else {
                    initMonitor();
                }

                break;
            case R.id.text_my_collect:
                StatisticsUtils.trackEvent("personal_collection");
                if (CommonUtils.isUserLoggedIn()) {
                    IntentUtils.startActivity(this, MyCollectionActivity.class);
                } else {
                    initMonitor();
                }
                break;
            case R.id.notice:

                if (CommonUtils.isUserLoggedIn()) {
                    Intent num = new Intent(this, NoticeActivity.class);
                    // Holds the count from the latest red-count reply, or 0 if that reply has not
                    // arrived yet.
                    num.putExtra("allCount", unreadCount);
                    startActivity(num);
                    enterWithAnim();
                } else {
                    initMonitor();
                }
                break;
            case R.id.my_wallet_layout:
                if (CommonUtils.isUserLoggedIn()) {
                    startActivity(new Intent(this, MyWalletctivity.class));
                    enterWithAnim();
                } else {
                    initMonitor();
                }
                break;
            case R.id.my_hudou_layout:
                if (CommonUtils.isUserLoggedIn()) {

                    startActivity(new Intent(this, MyHuDouActivity.class));
                    enterWithAnim();

                } else {
                    initMonitor();
                }
                break;
            case R.id.image_setting:
                StatisticsUtils.trackEvent("personal_setup");
                IntentUtils.startActivity(this, SettingActivity.class);
                break;
            case R.id.login_tv:
                // This entry checks the stored user id rather than isUserLoggedIn. A blank id
                // opens the same login screen with the same bundle as initMonitor.
                if (CommonUtils.isNotBlank(AppStore.getUserId())) {
                    StatisticsUtils.trackEvent("personal_editing");
                    IntentUtils.startActivity(this, ChangeUserInfoActivity.class);
                } else {
                    Bundle paramBundle = new Bundle();
                    paramBundle.putString("from", "");
                    IntentUtils.startActivityWithBundle(this, PhoneLoginActivity.class, paramBundle);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 请求分享接口
     *
     * @param state
     * @param action
     */

    private void loadInviteData(String state, final String action) {
        // action selects both the request and which branch handles the reply. It is final so the
        // anonymous callback can read it.
        final StateFilterRequest inviteFriendsRequest = new StateFilterRequest(action);
        inviteFriendsRequest.loadByState(state, new GenericCallback<String>() {
            @Override
            public void onSuccess(String object) {
                super.onSuccess(object);
                LogUtils.log(TAG, "分享onComplete" + object);
                try {
                    // Closing the indicator before parsing means it also closes when the JSON
                    // fails to parse.
                    dismissLoading();

                    //请求分享
                    if (action.equals("2805")) {

                        JSONObject jsonObject = new JSONObject(object);
                        String title = jsonObject.optString("title", "");
                        String url = jsonObject.optString("redirectUrl", "");
                        String imageUrl = jsonObject.optString("image", "");
                        String desc = jsonObject.optString("desc", "");


                        shareHelper.shareWebpage(TabMeActivity.this, title, desc, url, ApiConfig.emptyDefault + imageUrl);
                    } else {

                        // List branch: the whole reply is mapped by Gson onto
                        // InviteFriendsDataBean and kept in inviteData.
                        Gson gson = new Gson();
                        inviteData = gson.fromJson(object, InviteFriendsDataBean.class);

                        if (inviteFriendsRequest != null) {

                            templateHelpList = inviteData.getTemplateHelpList();
                            // An empty list changes nothing, so the scroller stays as the last
                            // resume left it, for example hidden after a logged-out resume.
                            if (templateHelpList.size() != 0) {
                                scrollLayout.setVisibility(View.VISIBLE);
                                // setData also calls startScroll, so the list starts moving as
                                // soon as it is filled.
                                scrollAdapter.setData(templateHelpList);
                                // loginStatus is "1" only after the login broadcast. It is used
                                // once: the scroller is started with true and the flag is cleared,
                                // so later refreshes rely only on setData's plain startScroll.
                                if (loginStatus.equals("1")) {
                                    limitScroller.startScroll(true);
                                    loginStatus = "";
                                }
                            }
                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                // A failed request only logs and closes the indicator; the list and share state
                // stay untouched.
                LogUtils.log(TAG, "分享onDataError" + CommonUtils.toJson(resultErrorEntity));
                dismissLoading();

            }

            @Override
            public void onMessage(String errorMsg) {
                dismissLoading();

            }
        });
    }


    /**
     * 跳转手机验证登录
     */
    public void initMonitor() {
        // Shared redirect for logged-out taps: opens PhoneLoginActivity with an empty "from"
        // extra.
        Bundle paramBundle = new Bundle();
        paramBundle.putString("from", "");
        IntentUtils.startActivityWithBundle(this, PhoneLoginActivity.class, paramBundle);
    }

    /**
     * Fetches the publisher record for the stored user id. It caches shop name, logo and both auth
     * states in AppStore, then redraws the header from AppStore, so the next resume shows the same
     * values before any reply arrives.
     */
    private void loadAuthInfo() {
        PublishUserRequest publishUserRequest = new PublishUserRequest();
        publishUserRequest.loadPublishUser(AppStore.getUserId(), new GenericCallback<String>() {
            @Override
            public void onSuccess(String object) {
                super.onSuccess(object);
                LogUtils.log(TAG, "onComplete" + object);
                try {
                    JSONObject jsonObject = new JSONObject(object);
                    String shopName = jsonObject.optString("shopName");
                    String shopLogo = jsonObject.optString("shopLogo");
                    String authState = jsonObject.optString("authState");
                    String authType = jsonObject.optString("authType");
                    String applyValidateState = jsonObject.optString("applyValidateState");
                    // The saves must come before the redraw below, because the views read from
                    // AppStore and not from these local strings.
                    AppStore.saveUserName(TabMeActivity.this, shopName);
                    AppStore.saveUserHead(TabMeActivity.this, shopLogo);
                    AppStore.savePublishAuthState(TabMeActivity.this, authState);
                    AppStore.savePublishApplyValidateState(TabMeActivity.this, applyValidateState);
                    loginText.setText(CommonUtils.isNotBlank(AppStore.getUserName()) ? AppStore.getUserName() : "");
                    ImageLoader.loadUrlWithPlaceholder(TabMeActivity.this, ApiConfig.emptyDefault + AppStore.getUserHead(), R.drawable.default_headpic, headImage);
                    authLayout.setVisibility(View.VISIBLE);
                    if (AppStore.getPublishAuthState().equals("2")) {
                        if (AppStore.getPublishApplyValidateState().equals("0")) {
                            authStateImage.setImageResource(R.drawable.yirenzheng);
                            authStateText.setText("已认证");
                        } else if (AppStore.getPublishApplyValidateState().equals("1")) {
                            authStateImage.setImageResource(R.drawable.weirenzheng);
                            authStateText.setText("已过期");
                        } else {
                            authStateImage.setImageResource(R.drawable.weirenzheng);
                            authStateText.setText("即将过期");
                        }
                    } else {
                        authStateImage.setImageResource(R.drawable.weirenzheng);
                        authStateText.setText("未认证");
                    }

                } catch (JSONException e) {
                    // On malformed JSON nothing is saved and the header keeps the values drawn in
                    // onResume.
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(resultErrorEntity));
            }

            @Override
            public void onMessage(String errorMsg) {
                LogUtils.log(TAG, "onNetError" + errorMsg);
            }
        });
    }

    /**
     * 获取账户信息
     */
    private WealthEnity wealth;

    /**
     * Sends two independent requests: wealth for the bean and money counters, and the red count
     * for the notice badge.
     */
    public void loadUserStats() {
        WealthService wealthService = new WealthService();
        wealthService.loadWealth(new GenericCallback<WealthEnity>() {
            @Override
            public void onSuccess(WealthEnity object) {
                // The reply replaces the cached bean. Concatenating with "" prints each number in
                // its default Java form, for example 12 shows as "12".
                wealth = object;
                hudouNumText.setText(wealth.coinTotal + "");
                moneyNumText.setText(wealth.moneyConfirm + "");
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
            }

            @Override
            public void onMessage(String errorMsg) {

            }
        });
        RedCountRequest redCountRequest = new RedCountRequest();
        redCountRequest.loadRedCount(new GenericCallback<String>() {
            @Override
            public void onSuccess(String object) {
                try {
                    LogUtils.i("yyyyyyyyyy=", CommonUtils.toJson((Object) object));
                    // The text is set before the check, so a "0" reply is written and then hidden.
                    praiseCountText.setText(object + "");
                    // Example: "5" sets unreadCount to 5 and shows the badge; "0" or blank resets
                    // it to 0 and hides it. A non-numeric reply throws NumberFormatException after
                    // the text is set, and the catch keeps the old count and visibility.
                    if (!object.equals("0") && CommonUtils.isNotBlank(object)) {
                        unreadCount = Integer.parseInt(object);
                        praiseCountText.setVisibility(View.VISIBLE);
                    } else {
                        unreadCount = 0;
                        praiseCountText.setVisibility(View.GONE);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {

            }

            @Override
            public void onMessage(String errorMsg) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initViews.
        unregisterReceiver(loginReceiver);
    }


    private InviteFriendsDataBean inviteData;


    // 定义匿名内部类BroadcastReceiver
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 从Intent当中根据key取得value
            if (intent.getStringExtra("isLogin").equals("0")) {
                loginStatus = "1";

            }
        }

    };


    /**
     * Container for the scrolling template list. It is hidden on a logged-out resume and shown
     * when a reply brings a non-empty list.
     */
    private LinearLayout scrollLayout;

    private LimitScrollerView limitScroller;

    private TemplateHelpAdapter scrollAdapter;

    /**
     * Either "" or "1"; see the receiver and loadInviteData.
     */
    private String loginStatus = "";

    /**
     * 初始化滚动模板
     */
    private void initScroller() {

        scrollLayout = (LinearLayout) findViewById(R.id.scroll_ll);

        limitScroller = (LimitScrollerView) findViewById(R.id.limitScroll);
        // Only clicks on TemplateHelpListBean objects open AssistanceTemplateActivity; any other
        // object is ignored.
        limitScroller.setOnItemClickListener(new LimitScrollerView.OnItemClickListener() {
            @Override
            public void onItemClick(Object o) {
                if (o instanceof InviteFriendsDataBean.TemplateHelpListBean) {
                    InviteFriendsDataBean.TemplateHelpListBean item = (InviteFriendsDataBean.TemplateHelpListBean) o;
                    IntentUtils.startActivity(TabMeActivity.this, AssistanceTemplateActivity.class);
                }
            }
        });
        scrollAdapter = new TemplateHelpAdapter();
        // Attached once here. Later replies only swap the adapter's list through setData.
        limitScroller.setDataAdapter(scrollAdapter);
    }

    /**
     * Supplies LimitScrollerView with a count and a freshly inflated row for each template in the
     * list last passed to setData.
     */
    class TemplateHelpAdapter implements LimitScrollerView.DataAdapter {

        private List<InviteFriendsDataBean.TemplateHelpListBean> templates;

        public void setData(List<InviteFriendsDataBean.TemplateHelpListBean> data) {
            this.templates = data;
            // Starting the scroll right after the list is swapped puts the new rows into motion
            // without waiting for a lifecycle call.
            limitScroller.startScroll();
        }

        @Override
        public int getCount() {
            // Before the first setData the list is null, so the scroller sees zero items.
            return templates == null ? 0 : templates.size();
        }

        @Override
        public View getView(int position) {
            // A new row is inflated on every call, with no parent and no reuse of earlier rows.
            View view = LayoutInflater.from(TabMeActivity.this).inflate(R.layout.limit_scroller_item, null, false);
            ImageView iconIv = (ImageView) view.findViewById(R.id.iv_icon);
            TextView textTv = (TextView) view.findViewById(R.id.tv_text);
            TextView text2Tv = (TextView) view.findViewById(R.id.tv_text2);
            InviteFriendsDataBean.TemplateHelpListBean templateHelpListBean = templates.get(position);

            view.setTag(templateHelpListBean);

            // Image paths from the server are joined to ApiConfig.emptyDefault, the same as the
            // avatar and the share image.
            ImageLoader.loadUrlWithPlaceholder(TabMeActivity.this,
                    ApiConfig.emptyDefault + templateHelpListBean.getPosterImage(), R.drawable.face_default_ad, iconIv);
            textTv.setText(templateHelpListBean.getTitle());
            // State "1" shows the completed label. Any other state shows progress, for example
            // helpNum 3 and needNum 10 give "助力人数：3/10".
            if (templateHelpListBean.getState().equals("1")) {
                text2Tv.setText("已完成助力");
            } else {
                text2Tv.setText("助力人数：" + templateHelpListBean.getHelpNum() + "/" + templateHelpListBean.getNeedNum());

            }
            return view;
        }
    }


}
