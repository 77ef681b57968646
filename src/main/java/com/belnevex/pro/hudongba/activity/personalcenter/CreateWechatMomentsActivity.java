/*
 * Builds a shareable invite poster from a JSON response: a background image, a QR code for a link,
 * a shop logo and a slogan. When the intent carries extras, it loads the template named by
 * templateId. Otherwise it fetches share info by state "2805" with an empty id. Both handlers
 * parse the same fields and fill the same views. The share button renders the scroll view into a
 * bitmap and hands it to WeChatShareUtil, which is registered with the WeChat API during setup.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.request2.StateFilterRequest;
import app.api.service.request2.TemplateInfoRequest;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.FileUtil;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.WeChatShareUtil;
import com.belnevex.pro.hudongba.view.image.ImageLoader;
import com.belnevex.pro.hudongba.view.uiview.CircleImageView;
import com.belnevex.pro.hudongba.zxing.QrCodeEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateWechatMomentsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CreateWechatMomentsActivity";
    private RelativeLayout bgLayout;
    private ScrollView scrollView;
    private TextView shareButton, contentText;
    private WeChatShareUtil shareUtil;
    /**
     * Holds the last rendered poster bitmap and is replaced on each share tap.
     */
    private Bitmap shareBitmap = null;
    private ImageView qrCodeImage;
    private CircleImageView headImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_wechat_moments);
        initMonitoring();
    }

    private void initMonitoring() {
        shareUtil = new WeChatShareUtil();
        // Registration happens during setup, before any share tap can reach shareImage.
        shareUtil.registerWxApi(this);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        bgLayout = (RelativeLayout) findViewById(R.id.bg);
        qrCodeImage = (ImageView) findViewById(R.id.qrcode);
        shareButton = (TextView) findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);
        contentText = (TextView) findViewById(R.id.content);
        headImage = (CircleImageView) findViewById(R.id.image_pic);
        // Any non-null extras bundle selects template mode, and the title bar text follows the
        // chosen mode.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            loadTemplate(bundle.getString("templateId"));
            initTitleBar("", "邀请好友免费用模板", "");
        } else {
            loadShareInfo("", "2805");
            initTitleBar("", "邀请好友得互豆", "");
        }
    }

    private void loadShareInfo(String id, final String state) {
        // state goes both into the request and into the success check. Only "2805" fills the
        // views; any other state just hides the loading indicator.
        StateFilterRequest request = new StateFilterRequest(state);
        request.loadByState(id, new GenericCallback() {
            @Override
            public void onSuccess(Object object) {
                handleSuccess((String) object);
            }

            @Override
            public void onError(ResultErrorEntity errEntity) {
                LogUtils.i(TAG, "分享onDataError" + CommonUtils.toJson(errEntity));
                dismissLoading();
            }

            @Override
            public void onMessage(String errorMessage) {
                dismissLoading();
            }

            @Override
            public void onComplete() {
            }

            public void handleSuccess(String data) {
                super.onSuccess(data);
                LogUtils.i(TAG, "分享onComplete" + data);
                try {
                    dismissLoading();
                    // optString yields "" for absent fields, so a missing shopLogo loads just the
                    // ApiConfig.emptyDefault prefix.
                    if (state.equals("2805")) {
                        JSONObject object = new JSONObject(data);
                        object.optString("title", "");
                        String url = object.optString("redirectUrl", "");//链接地址
                        String imageUrl = object.optString("shareImage", "");//分享图片
                        object.optString("desc", "");
                        String shopLogo = object.optString("shopLogo");
                        String slogan = object.optString("slogan");

                        // Glide loads the share image as a Bitmap without blocking. It becomes the
                        // layout background when ready, while the rest of the poster is filled
                        // meanwhile.
                        Glide.with(CreateWechatMomentsActivity.this)
                                .load(ApiConfig.emptyDefault + imageUrl)
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        BitmapDrawable bd = new BitmapDrawable(resource);
                                        bgLayout.setBackground(bd);
                                    }
                                });

                        // The about_pro bitmap is passed to the encoder as the logo argument.
                        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.about_pro);
                        // No QR code is made for an empty link, and a null encoder result is
                        // skipped, so the image view keeps its layout content.
                        if (!url.equals("")) {
                            // 生成二维码
                            Bitmap bitmap = QrCodeEncoder.encodeQrCode(url, 200, 200, logo);
                            if (bitmap != null) {
                                qrCodeImage.setImageBitmap(bitmap);
                            }
                        }
                        ImageLoader.loadUrl(CreateWechatMomentsActivity.this, ApiConfig.emptyDefault + shopLogo, headImage);

                        contentText.setText(slogan);
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object ends here and leaves the poster unfilled;
                    // loading was already dismissed before parsing.
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadTemplate(String id) {
        // Parses the same fields as loadShareInfo but without the state check, so any successful
        // response fills the poster.
        TemplateInfoRequest request = new TemplateInfoRequest();
        request.loadTemplate(id, new GenericCallback() {
            @Override
            public void onSuccess(Object object) {
                handleSuccess((String) object);
            }

            @Override
            public void onError(ResultErrorEntity errEntity) {
                LogUtils.i(TAG, "onDataError" + CommonUtils.toJson(errEntity));
                dismissLoading();
            }


            @Override
            public void onMessage(String errorMessage) {
                dismissLoading();
            }

            @Override
            public void onComplete() {

            }

            public void handleSuccess(String data) {
                super.onSuccess(data);
                LogUtils.i(TAG, "onComplete" + data);
                try {
                    // dismissLoading runs before parsing, so the indicator goes away even when the
                    // JSON is bad.
                    dismissLoading();
                    JSONObject object = new JSONObject(data);
                    object.optString("title");
                    String imageUrl = object.optString("shareImage");//分享图片
                    object.optString("desc");
                    String url = object.optString("redirectUrl");//链接地址
                    String shopLogo = object.optString("shopLogo");
                    String slogan = object.optString("slogan");

                    Glide.with(CreateWechatMomentsActivity.this)
                            .load(ApiConfig.emptyDefault + imageUrl)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    BitmapDrawable bd = new BitmapDrawable(resource);
                                    bgLayout.setBackground(bd);
                                }
                            });

                    Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.about_pro);
                    if (!url.equals("")) {
                        // 生成二维码
                        Bitmap bitmap = QrCodeEncoder.encodeQrCode(url, 200, 200, logo);
                        if (bitmap != null) {
                            qrCodeImage.setImageBitmap(bitmap);
                        }
                    }

                    ImageLoader.loadUrl(CreateWechatMomentsActivity.this, ApiConfig.emptyDefault + shopLogo, headImage);
                    contentText.setText(slogan);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ignores a tap within 500 ms of the previous one, so one press shares once.
        if (ClickUtils.isRepeatClick(500)) {
            return;
        }

        switch (v.getId()) {
            case R.id.share_button:
                // Renders the scroll view into a bitmap. A null result skips sharing.
                shareBitmap = FileUtil.getBitmapByView(scrollView);
                if (shareBitmap != null) {
                    shareUtil.shareImage(this, shareBitmap, 1);
                }
                break;
            default:
                break;
        }
    }
}
