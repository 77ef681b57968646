/*
 * Loads a promotion's share title, description and image into editable fields, lets the user
 * replace the image by picking, cropping and uploading one, and saves all three back. onCreate
 * reads the launch extras, wires the views, sizes the shared picker's crop box from the shape
 * extra, and then requests the promotion so the fields can be filled. The image path lives in
 * shareImage: loadSettings sets it, each successful upload replaces it, and submitShareSettings
 * sends it. Every exit, whether by back key, title-bar back or a saved submit, goes through
 * goBack, where the type extra picks where the user lands.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.callback.GenericCallback;
import app.api.service.request2.ImageUploadService;
import app.api.service.request2.PromotionIdRequest;
import app.api.service.request2.ShareInfoRequest;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.UpLoadImageEntity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.MainActivity;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.FileBase64Util;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.view.image.ImageLoader;
import com.belnevex.pro.hudongba.view.imagepicker.GlideImageLoader;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：更多设置界面 包括分享
 */
public class MoreSettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Prefix for every log line written by the request callbacks below.
     */
    private static final String TAG = MoreSettingsActivity.class.getSimpleName();

    private LinearLayout titleBarBackLayout;
    private EditText titleEdit;//分享标题
    private EditText contentEdit;//分享描述
    private ImageView clearTitleButton;//清除标题按钮
    private ImageView clearContentButton;//清除描述按钮
    private ImageView shareImageView;
    private TextView confirmButton;//完成按钮
    private ImagePicker imagePicker;
    /**
     * Only the values "1" and "2" change where goBack leads; any non-blank value also shows the
     * success layer.
     */
    private String type;//标记是什么进来的
    private LoadingLayout loadingLayout;
    private View rootView;
    private String promotionId;
    private LinearLayout sendSuccessLayout;//发送成功后的层

    /**
     * Used only to choose the title text; it does not change which fields or requests are used.
     */
    private String shareSetting;//不为空显示分享设置，为空显示更多设置
    /**
     * Relative path on the server. It is shown by prefixing ApiConfig.emptyDefault and is sent
     * as-is on submit, so a submit without a new upload resends the loaded image.
     */
    private String shareImage;//用于保存分享的图片src
    /**
     * The value "0" selects a 375x667 crop box; any other value selects 350x169 dp.
     */
    private String shape;//活动形状

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept so initLoadingLayout can look up the loading layout through
        // it.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_more_settings, null);
        setContentView(rootView);
        initMonitoring();
    }

    private void initMonitoring() {
        // Each missing key falls back to an empty string, which the blank checks below treat like
        // an absent value.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            promotionId = bundle.getString("promotionId36", "");
            type = bundle.getString("type", "");
            shareSetting = bundle.getString("shareSetting", "");
            shape = bundle.getString("shape", "");
        }
        if (CommonUtils.isNotBlank(shareSetting)) {
            initTitleBar("", "分享设置", "");
        } else {
            initTitleBar("", "更多设置", "");
        }
        titleBarBackLayout = (LinearLayout) findViewById(R.id.layout_title_bar_back);
        titleBarBackLayout.setOnClickListener(this);


        titleEdit = (EditText) findViewById(R.id.edit_title);
        contentEdit = (EditText) findViewById(R.id.edit_content);
        clearTitleButton = (ImageView) findViewById(R.id.image_clear);
        clearContentButton = (ImageView) findViewById(R.id.image_clear2);
        sendSuccessLayout = (LinearLayout) findViewById(R.id.send_success);
        clearTitleButton.setOnClickListener(this);
        clearContentButton.setOnClickListener(this);
        confirmButton = (TextView) findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(this);
        shareImageView = (ImageView) findViewById(R.id.share_image);
        shareImageView.setOnClickListener(this);
        // The success layer appears only when a type was passed.
        if (CommonUtils.isNotBlank(type)) {
            sendSuccessLayout.setVisibility(View.VISIBLE);
        } else {
            sendSuccessLayout.setVisibility(View.GONE);
        }
        // A blank shape is treated as "1", which gives the 350x169 dp crop box.
        if (CommonUtils.isNotBlank(shape)) {
            initImagePicker(shape);
        } else {
            initImagePicker("1");
        }
        initListeners();
        // The loading layout must be set up before loadSettings, because every outcome of that
        // request writes a status to loadingLayout.
        initLoadingLayout();

        loadSettings(promotionId);

    }

    //加载活动的分享数据
    private void loadSettings(String promotionId) {
        // Each outcome maps to a loading status: a data error sets 2, a network message sets 3,
        // and a parsed body sets 0. A body that fails JSON parsing leaves the status at the 4 set
        // before the request.
        new PromotionIdRequest().loadPromotion(promotionId, new GenericCallback<String>() {
            @Override
            public void onError(ResultErrorEntity errorEntity) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(errorEntity));
                loadingLayout.setStatus(2);
            }

            @Override
            public void onMessage(String message) {
                LogUtils.log(TAG, "onNetError" + message);
                loadingLayout.setStatus(3);
            }

            @Override
            public void onSuccess(String o) {
                super.onSuccess(o);
                LogUtils.log(TAG, "onComplete" + o);

                try {
                    JSONObject jsonObject = new JSONObject(o);

                    String shareTitle = jsonObject.optString("shareTitle", "");
                    // Keeping the loaded path here lets a later submit resend it unchanged.
                    shareImage = jsonObject.optString("shareImage", "");
                    String shareDesc = jsonObject.optString("shareDesc", "");
                    titleEdit.setText(shareTitle);
                    // The cursor goes to the end of the loaded title, and focus is requested so
                    // the focus listener can show the clear button.
                    titleEdit.setSelection(shareTitle.length());
                    titleEdit.setFocusable(true);
                    titleEdit.setFocusableInTouchMode(true);
                    titleEdit.requestFocus();
                    contentEdit.setText(shareDesc);
                    contentEdit.setSelection(shareDesc.length());
                    // The full URL is ApiConfig.emptyDefault followed by the relative path from
                    // the response.
                    ImageLoader.loadUrl(MoreSettingsActivity.this, ApiConfig.emptyDefault + shareImage, shareImageView);
                    loadingLayout.setStatus(0);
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
        // Clicks rejected by ClickUtils.isRepeatClick(500L) return before any case runs, so that tap
        // neither submits nor opens the picker.
        if (ClickUtils.isRepeatClick(500L)) {
            return;
        }
        switch (v.getId()) {
            case R.id.layout_title_bar_back:
                goBack();
                break;
            // Validation and the request happen in submitShareSettings; the page closes only after
            // the server reports success.
            case R.id.button_confirm:
                submitShareSettings();
                break;
            case R.id.image_clear:
                titleEdit.setText("");
                break;
            case R.id.image_clear2:
                contentEdit.setText("");
                break;
            // Request code 100 is the only code onActivityResult handles, so this is the only path
            // that leads to an upload.
            case R.id.share_image: //上传分享的图片
                Intent intent = new Intent(MoreSettingsActivity.this, ImageGridActivity.class);
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is taken over. Returning true keeps the default
        // finish from running, so goBack alone decides the destination. Auto-repeat events go to
        // super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Both fields are trimmed before checking, so whitespace-only input is rejected with a toast
     * and no request is made. Length is not checked here; the 30-character watchers only warn.
     */
    private void submitShareSettings() {
        ShareInfoRequest shareInfoRequest = new ShareInfoRequest();
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        if (!CommonUtils.isNotBlank(title)) {
            ToastUtils.showToast(this, "分享标题不能为空");
            return;
        }
        if (!CommonUtils.isNotBlank(content)) {
            ToastUtils.showToast(this, "分享描述不能为空");
            return;
        }
        // If the request fails, the errors are only logged and the page stays open with the user's
        // edits intact.
        shareInfoRequest.updateShare(promotionId, title, content, shareImage, new GenericCallback<String>() {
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
                goBack();
            }

            @Override
            public void onComplete() {
            }
        });


    }

    private void goBack() {

        // This broadcast goes out on every exit path, before any navigation.
        Intent isLoginIntent = new Intent("isLogin.action");
        isLoginIntent.putExtra("isLogin", "1");
        this.sendBroadcast(isLoginIntent);
        if (CommonUtils.isNotBlank(type)) {
            // With "1" the page just closes. With "2" MainActivity is started with the tab extra
            // "marketing_tab" before closing. With a blank type the page also just closes.
            if (type.equals("1")) {
                finishWithAnim();//把当前页关闭
            } else if (type.equals("2")) {//跳转到营销中心
                Intent intent1 = new Intent(MoreSettingsActivity.this, MainActivity.class);
                intent1.putExtra("tab", "marketing_tab");
                startActivity(intent1);
                finishWithAnim();//退到营销中心界面
            }
        } else {
            finishWithAnim();//把当前页关闭
        }
    }

    /**
     * The picker is set to single selection with camera and crop enabled and a rectangular crop
     * frame. Because multi mode is off, a result carries the one chosen image.
     */
    private void initImagePicker(String shape) {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true);
        imagePicker.setSelectLimit(5);
        imagePicker.setSaveRectangle(false);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE); //裁剪框的形状     CIRCLE圆形　RECTANGLE矩形　
        // Shape "0" uses raw 375x667 values for both the focus box and the output, a tall portrait
        // ratio. Other shapes convert 350x169 dp through dipToPixel, a wide ratio that scales with
        // screen density.
        if (shape.equals("0")) {
            imagePicker.setFocusWidth(375);
            imagePicker.setFocusHeight(667);
            imagePicker.setOutPutX(375);
            imagePicker.setOutPutY(667);
        } else {
            imagePicker.setFocusWidth(CommonUtils.dipToPixel(this, 350.0F));
            imagePicker.setFocusHeight(CommonUtils.dipToPixel(this, 169.0F));
            imagePicker.setOutPutX(CommonUtils.dipToPixel(this, 350.0F));
            imagePicker.setOutPutY(CommonUtils.dipToPixel(this, 169.0F));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //添加图片返回
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images == null) return;
                String path = images.get(0).path;
                uploadImage(path);
            }
        }
    }

    //上传图片
    public void uploadImage(String path) {
        // The file is read and base64-encoded here, then sent together with its local path.
        String photo = FileBase64Util.encodeFileToBase64(path);
        ImageUploadService imageUploadService = new ImageUploadService();
        imageUploadService.upload(path, photo, new GenericCallback<UpLoadImageEntity>() {
            @Override
            public void onError(ResultErrorEntity errorEntity) {
                // Only a data error tells the user; a network message is silently ignored.
                ToastUtils.showToast(MoreSettingsActivity.this, "上传图片失败，请稍后再试");
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onSuccess(UpLoadImageEntity entity) {
                LogUtils.log(TAG, entity.path + "--" + entity.url);
                // A blank returned path leaves both shareImage and the preview as they were, so
                // the earlier image would still be submitted.
                if (CommonUtils.isNotBlank(entity.path)) {
                    shareImage = entity.path; //取到上传图片的接口返回值
                    // The preview is drawn from the server copy, not the local file, with
                    // radius-10 rounded corners and a 1000 ms cross-fade.
                    Glide.with(MoreSettingsActivity.this)
                            .load(ApiConfig.emptyDefault + shareImage)
                            .bitmapTransform(new Transformation[]{new RoundedCornersTransformation(MoreSettingsActivity.this, 10, 0, RoundedCornersTransformation.CornerType.ALL)})
                            .crossFade(1000)
                            .into(shareImageView);
                }
            }

            @Override
            public void onComplete() {
            }
        });

    }

    /**
     * 监听
     */
    private void initListeners() {
        // The clear button shows only while the field has focus and trimmed text. Losing focus
        // always hides it.
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (titleEdit.getText().toString().trim().length() == 0) {
                        clearTitleButton.setVisibility(View.INVISIBLE);
                    } else {
                        clearTitleButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearTitleButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This uses the untrimmed length, so typing only spaces shows the button even
                // though the focus check would hide it.
                if (s.length() > 0) {
                    clearTitleButton.setVisibility(View.VISIBLE);
                } else {
                    clearTitleButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Going past 30 characters only shows a toast on each change; the text is
                    // neither cut nor blocked.
                    if (s.length() > 30) {
                        ToastUtils.showToast(MoreSettingsActivity.this, "标题最多30个字");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The description follows the same clear-button and 30-character warning rules as the
        // title.
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (contentEdit.getText().toString().trim().length() == 0) {
                        clearContentButton.setVisibility(View.INVISIBLE);
                    } else {
                        clearContentButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearContentButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearContentButton.setVisibility(View.VISIBLE);
                } else {
                    clearContentButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (s.length() > 30) {
                        ToastUtils.showToast(MoreSettingsActivity.this, "描述最多30个字");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Status 4 is shown before the first request. A retry resets it to 4 and reloads only when
     * AppStore holds a user id; otherwise the status stays at 4.
     */
    private void initLoadingLayout() {
        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.layout_loading);
        if (loadingLayout != null) {
            loadingLayout.setStatus(4);
        }
        loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                if (loadingLayout != null) {
                    loadingLayout.setStatus(4);
                }
                if (CommonUtils.isNotBlank(AppStore.getUserId())) {//已经登录
                    loadSettings(promotionId);
                }
            }
        });
    }


}
