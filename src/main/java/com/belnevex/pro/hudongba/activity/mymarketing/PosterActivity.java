/*
 * Builds a share poster for a promotion and lets the user save it or share it to WeChat as an
 * image. The poster shows the share image, an indented title, a lead message, a QR code of the
 * share URL, a tag, and the current user's name and avatar from AppStore. When a promotionId36
 * extra is present the content is fetched from the server; otherwise it comes straight from the
 * shareTitle, shareDesc, shareUrl and shareImage extras. Save and both share buttons capture the
 * scroll view as a bitmap at the moment of the click. Saving also needs both storage permissions,
 * which are requested under code 101 and lead back into savePoster once granted.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.callback.GenericCallback;
import app.api.service.request2.PromotionIdRequest;
import app.api.service.entity.ResultErrorEntity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.FileUtil;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.StatisticsUtils;
import com.belnevex.pro.hudongba.utils.WeChatShareUtil;
import com.belnevex.pro.hudongba.view.image.ImageLoader;
import com.belnevex.pro.hudongba.zxing.QrCodeEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描    述：海报
 */
public class PosterActivity extends BaseActivity implements View.OnClickListener {
    private TextView saveButton;
    private TextView wechatShareButton;
    private TextView friendCircleButton;
    private ImageView qrCodeImage;
    private ScrollView posterScrollView;
    private TextView publishNameView;
    private ImageView publishHeadView;
    private TextView flagView;
    private TextView contentView;
    private static final String TAG = PosterActivity.class.getSimpleName();
    private ImageView shareImageView;
    private TextView leadMsgView;

    /**
     * These fields are filled only by loadShareData; the extras path uses local variables of the
     * same names and leaves these fields null.
     */
    private String shareUrl;
    private String shareTitle;
    private String shareImage;
    private String shareDesc;
    private String shareLeadMsg;
    /**
     * The poster is recaptured on every click, so it reflects whatever the views show at that
     * moment.
     */
    private Bitmap posterBitmap = null;
    /**
     * Registered with WeChat at the end of initMonitoring, before any share click can reach it.
     */
    private WeChatShareUtil shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster);
        initMonitoring();
    }

    private void initMonitoring() {
        initTitleBar("", "生成海报", "");
        // The close icon is shown in place of the back arrow.
        ImageView image = (ImageView) findViewById(R.id.black_close);
        ImageView iv_back_arrow = (ImageView) findViewById(R.id.iv_back_arrow);
        image.setVisibility(View.VISIBLE);
        iv_back_arrow.setVisibility(View.GONE);
        saveButton = (TextView) findViewById(R.id.save_poster);
        saveButton.setOnClickListener(this);
        qrCodeImage = (ImageView) findViewById(R.id.iv_qrcode_poster);
        posterScrollView = (ScrollView) findViewById(R.id.scroll);
        wechatShareButton = (TextView) findViewById(R.id.wechat_share);
        wechatShareButton.setOnClickListener(this);
        friendCircleButton = (TextView) findViewById(R.id.friendCircle);
        friendCircleButton.setOnClickListener(this);
        publishNameView = (TextView) findViewById(R.id.publish_name);
        publishHeadView = (ImageView) findViewById(R.id.publish_head);
        flagView = (TextView) findViewById(R.id.flag);
        contentView = (TextView) findViewById(R.id.content);
        shareImageView = (ImageView) findViewById(R.id.iv_share);
        leadMsgView = (TextView) findViewById(R.id.text_shareLeadMsg);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String promotionId = bundle.getString("promotionId36", "");
            // A non-blank promotion id takes priority. Only when it is absent are the share extras
            // displayed directly. Without any extras nothing is filled and the tag keeps its
            // layout text.
            if (CommonUtils.isNotBlank(promotionId)) {
                loadShareData(promotionId);//加载分享
            } else {
                String shareTitle = bundle.getString("shareTitle", "");
                String shareDesc = bundle.getString("shareDesc", "");
                String shareUrl = bundle.getString("shareUrl", "");
                String shareImage = bundle.getString("shareImage", "");
                // On this path the description is used as the lead message, whereas the server
                // path uses shareLeadMsg.
                leadMsgView.setText(shareDesc);//显示导语
                Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.about_pro);
                // The QR code is drawn only for a non-empty URL, at 200x200 with the about_pro
                // image as overlay. A null result leaves the view unchanged.
                if (!shareUrl.equals("")) {
                    Bitmap qrCodeBitmap = QrCodeEncoder.encodeQrCode(shareUrl, 200, 200, overlay);//生成二维码
                    if (qrCodeBitmap != null) {
                        qrCodeImage.setImageBitmap(qrCodeBitmap);
                    }
                }
                // The title is indented with one ideographic space plus two ASCII spaces.
                contentView.setText("\u3000  " + shareTitle);
                ImageLoader.loadUrlWithPlaceholder(this, ApiConfig.emptyDefault + shareImage, R.drawable.face_default_liebiao, shareImageView);
            }
            // The tag defaults to "报名" when the extra is absent, on both data paths.
            String tag = bundle.getString("tag", "报名");
            flagView.setText(tag);
        }

        // The publisher is always the logged-in user from AppStore, not taken from the promotion
        // data.
        publishNameView.setText(AppStore.getUserName());
        ImageLoader.loadUrlWithPlaceholder(this, ApiConfig.emptyDefault + AppStore.getUserHead(), R.drawable.default_headpic, publishHeadView);
        //注册微信
        shareHelper = new WeChatShareUtil();
        shareHelper.registerWxApi(this);
    }

    private void loadShareData(String promotionId) {
        // Failures are only logged, so the poster keeps its layout defaults plus the user name and
        // avatar.
        new PromotionIdRequest().loadPromotion(promotionId, new GenericCallback<String>() {
            @Override
            public void onError(ResultErrorEntity errorEntity) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(errorEntity));
            }

            @Override
            public void onMessage(String message) {
                LogUtils.log(TAG, "onNetError" + message);
            }

            @Override
            public void onSuccess(String o) {
                super.onSuccess(o);
                LogUtils.log(TAG, "onComplete" + o);

                try {
                    JSONObject jsonObject = new JSONObject(o);
                    // Unlike the extras path, these results are assigned to the fields.
                    shareTitle = jsonObject.optString("shareTitle", "");
                    shareUrl = jsonObject.optString("shareUrl", "");
                    shareImage = jsonObject.optString("shareImage", "");
                    shareDesc = jsonObject.optString("shareDesc", "");
                    shareLeadMsg = jsonObject.optString("shareLeadMsg", "");
                    leadMsgView.setText(shareLeadMsg);//显示导语
                    Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.about_pro);
                    if (!shareUrl.equals("")) {
                        Bitmap qrCodeBitmap = QrCodeEncoder.encodeQrCode(shareUrl, 200, 200, overlay);
                        if (qrCodeBitmap != null) {
                            qrCodeImage.setImageBitmap(qrCodeBitmap);
                        }
                    }
                    contentView.setText("\u3000  " + shareTitle);
                    //填充图片信息
                    ImageLoader.loadUrlWithPlaceholder(PosterActivity.this, ApiConfig.emptyDefault + shareImage, R.drawable.face_default_liebiao, shareImageView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps rejected by ClickUtils.isRepeatClick(500L) do nothing, so no capture, save or share
        // happens.
        if (ClickUtils.isRepeatClick(500L)) return;
        switch (v.getId()) {
            case R.id.save_poster:
                StatisticsUtils.trackEvent("marketing_share_poster_save");
                savePoster();//保存海报
                break;
            case R.id.wechat_share://微信
                StatisticsUtils.trackEvent("marketing_share_poster_wechat");
                posterBitmap = FileUtil.getBitmapByView(posterScrollView);
                if (posterBitmap != null) {
                    // The last argument picks the target: 0 for the WeChat button and 1 for the
                    // moments button. A null capture skips the share.
                    shareHelper.shareImage(this, posterBitmap, 0);
                }
                break;
            case R.id.friendCircle://朋友圈
                StatisticsUtils.trackEvent("marketing_share_poster_friend");
                posterBitmap = FileUtil.getBitmapByView(posterScrollView);
                if (posterBitmap != null) {
                    shareHelper.shareImage(this, posterBitmap, 1);
                }
                break;
        }
    }

    private void savePoster() {
        // Both storage permissions must be held before the capture is saved. Otherwise they are
        // requested under code 101, and the save runs once they are granted.
        if (CommonUtils.hasPermissions(PosterActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            posterBitmap = FileUtil.getBitmapByView(posterScrollView);
            if (posterBitmap != null) {
                FileUtil.saveBitmap(PosterActivity.this, posterBitmap, "海报");
            }
        } else {
            CommonUtils.requestPermissions(PosterActivity.this, 101, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    @Override//权限回调
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granting both permissions saves the poster. An empty result array is ignored.
        if (requestCode == 101 && grantResults.length > 0) {
            // Only the first result is checked. A denial opens a dialog whose button closes the
            // page. If the first permission was granted but the check on both fails, nothing
            // happens.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                DialogUtil.showOneButtonDialog(PosterActivity.this, "手机存储权限被禁用,无法保存图片\n" + "你可以在(设置->应用管理->互动吧Pro->权限管理)中配置权限", "提示", "我知道了",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finishWithAnim();
                            }
                        });
            } else if (CommonUtils.hasPermissions(PosterActivity.this, permissions)) {
                savePoster();
            }
        }
    }
}
