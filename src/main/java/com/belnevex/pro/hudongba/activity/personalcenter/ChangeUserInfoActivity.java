/*
 * Lets the user change a display name and a head image, and keeps each in AppStore once the server
 * accepts it. The title bar save button trims the name. If it matches the stored name the screen
 * closes; otherwise the name goes out through saveUserInfo with the head path cleared. Tapping the
 * picture row offers the album or the camera, and both open ImageGridActivity with request code
 * 100. The chosen picture is Base64 encoded and uploaded, and its returned path is then sent
 * through saveUserInfo with the name cleared. The nickname and headPath fields hold what the next
 * update request sends, so each path blanks the other before it calls.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.UpLoadImageEntity;
import app.api.service.request2.ImageUploadService;
import app.api.service.request2.UpdateUserInfoService;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.FileBase64Util;
import com.belnevex.pro.hudongba.utils.KeyboardWatcher;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.view.image.ImageLoader;
import com.belnevex.pro.hudongba.view.imagepicker.GlideImageLoader;
import com.belnevex.pro.hudongba.view.imagepicker.SelectDialog;
import com.belnevex.pro.hudongba.view.uiview.CircleImageView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改用户名和头像
 */
public class ChangeUserInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ChangeUserInfoActivity";
    private LinearLayout picLayout;
    private CircleImageView headImageView;
    private EditText nameEdit;
    private ImagePicker imagePicker;
    private TextView saveButton;
    /**
     * Starts as the stored name. Before each update request it holds the name to send, or "" when
     * only the head image changes.
     */
    private String nickname = "";/**当前昵称*/
    /**
     * Starts as the stored head path. Before each request it holds the uploaded path to send, or
     * "" when only the name changes. The success handler reads it back to store and show the new
     * image.
     */
    private String headPath = "";/**当前头像*/
    /**
     * Shows the name length as count/15, for example "7/15"; it is only a display.
     */
    private TextView nameNumText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user_info);
        initMonitoring();
    }

    private void initMonitoring() {
        // The picker is configured first, so its settings are in place before any click can open
        // ImageGridActivity.
        initImagePicker();
        initTitleBar("", "商家信息", "保存");
        picLayout = (LinearLayout) findViewById(R.id.linearLayout_pic);
        picLayout.setOnClickListener(this);
        headImageView = (CircleImageView) findViewById(R.id.image_pic);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        saveButton = (TextView) findViewById(R.id.btn_title_bar_skip);
        saveButton.setOnClickListener(this);

        // Seeds the editor and the counter from the stored name, then moves the cursor to the end
        // so typing appends.
        nickname = AppStore.getUserName();
        nameEdit.setText(nickname);
        nameNumText = (TextView) findViewById(R.id.name_num);
        nameNumText.setText(nickname.length() + "/" + 15);
        nameEdit.setSelection(nameEdit.getText().length());
        headPath = AppStore.getUserHead();
        // The stored head path is prefixed with ApiConfig.emptyDefault, and default_headpic is
        // passed as the placeholder image.
        ImageLoader.loadUrlWithPlaceholder(this, ApiConfig.emptyDefault + headPath, R.drawable.default_headpic, headImageView);
        // 软键盘状态监听
        new KeyboardWatcher(this).setVisibilityListener(visible -> setNameCursorVisible(visible), this);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts characters after every change, pasted text included, so "hello" gives
                // "5/15".
                int index = editable.length();
                nameNumText.setText(index + "/" + 15);
            }
        });
    }

    /**
     * Shows the cursor only while the soft keyboard is reported visible by the KeyboardWatcher
     * listener.
     */
    private void setNameCursorVisible(boolean visible) {
        if (visible) {
            nameEdit.setCursorVisible(true);
        } else {
            nameEdit.setCursorVisible(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Drops a click that comes within 500 ms of the previous one, so a double tap cannot send
        // two update requests or open two dialogs.
        if (ClickUtils.isRepeatClick(500)) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_title_bar_skip:
                // The name to send is trimmed, and headPath is emptied so this request carries
                // only the name.
                nickname = nameEdit.getText().toString().trim();
                headPath = "";
                // 判断是否变化
                if (nameEdit.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(this, "请填写名字");
                } else if (nickname.equals(AppStore.getUserName())) {
                    // An unchanged name closes the screen without a request. For example, trimmed
                    // " Tom " against a stored "Tom".
                    finishWithAnim();
                } else {
                    // Passing true makes the success handler store the new name and close the
                    // screen.
                    saveUserInfo(true);
                }
                break;
            case R.id.linearLayout_pic:
                //弹出对话框
                List<String> selectList = new ArrayList<>();
                // Dialog row positions map to the switch below: 0 is the album, 1 is the camera.
                selectList.add("从手机相册选择");
                selectList.add("拍一张");
                SelectDialog.show(ChangeUserInfoActivity.this, new SelectDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                // The album choice asks for no runtime permission here. Its grid
                                // result comes back through onActivityResult with request code
                                // 100.
                                Intent intent = new Intent(ChangeUserInfoActivity.this, ImageGridActivity.class);
                                startActivityForResult(intent, 100);
                                break;
                            case 1:
                                openCamera();
                                break;
                            default:
                                break;
                        }
                    }
                }, selectList);
                break;
            default:
                break;
        }

    }

    private void openCamera() {
        // The camera path needs both CAMERA and WRITE_EXTERNAL_STORAGE. With both held it opens
        // the picker grid with the TAKE extra set; otherwise it requests them under code 101 and
        // continues in onRequestPermissionsResult.
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (CommonUtils.hasPermissions(this, permissions)) {
            Intent intent = new Intent(ChangeUserInfoActivity.this, ImageGridActivity.class);
            intent.putExtra("TAKE", true);
            startActivityForResult(intent, 100);
        } else {
            CommonUtils.requestPermissions(this, 101, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is CAMERA as listed first in openCamera. On a
        // grant it starts the same TAKE intent that openCamera would.
        if (101 == requestCode && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showToast(this, "权限被禁止，无法打开相机");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(ChangeUserInfoActivity.this, ImageGridActivity.class);
                intent.putExtra("TAKE", true);
                startActivityForResult(intent, 100);
            }
        }
    }

    /**
     * 保存用户昵称和头像
     */
    private void saveUserInfo(final boolean isNameUpdate) {
        // isNameUpdate picks what success stores. True saves the trimmed editor text as the name
        // and closes the screen. False saves headPath as the head, reloads the image and leaves
        // the screen open.
        UpdateUserInfoService userInfoService = new UpdateUserInfoService();
        userInfoService.updateUserInfo(nickname, headPath, new GenericCallback() {

            @Override
            public void onError(ResultErrorEntity errEntity) {
                // The error, message and success handlers each hide the loading indicator.
                dismissLoading();
                showError(errEntity);
                LogUtils.i(TAG, "onDataError" + CommonUtils.toJson(errEntity));
            }


            @Override
            public void onMessage(String errorMessage) {
                dismissLoading();
            }

            @Override
            public void onComplete() {
                showLoading(true);
            }

            @Override
            public void onSuccess(Object object) {
                // The untyped callback hands over an Object, which is cast to the response text
                // here.
                handleSuccess((String) object);
            }

            public void handleSuccess(String allString) {
                super.onSuccess(allString);
                dismissLoading();
                LogUtils.i(TAG, "onComplete" + allString);
                ToastUtils.showToast(ChangeUserInfoActivity.this, "修改成功");
                if (isNameUpdate) {
                    // Reads the editor again rather than nickname. This is the same trimmed text
                    // unless it was edited while the request ran.
                    AppStore.saveUserName(ChangeUserInfoActivity.this, nameEdit.getText().toString().trim());
                    finishWithAnim();
                } else {
                    AppStore.saveUserHead(ChangeUserInfoActivity.this, headPath);
                    // Redraws from the server path just stored, with the same
                    // ApiConfig.emptyDefault prefix used at startup.
                    ImageLoader.loadUrl(ChangeUserInfoActivity.this, ApiConfig.emptyDefault + headPath, headImageView);
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode RESULT_CODE_ITEMS together with request code 100 is handled. Any other
        // result, cancel included, is ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            // The picker returns its selection under "extra_result_items". Multi mode is off in
            // initImagePicker, and only the first item is uploaded.
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                uploadHeadImage(images.get(0).path);
            }
        }
    }

    /**
     * 图片选择设置
     */
    private void initImagePicker() {
        // Settings go on the instance returned by getInstance and must be set before
        // ImageGridActivity is opened.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());    //设置图片加载器
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(true);
        // Crop is on, with a 500x500 focus box and a 500x500 output size in the rectangle style.
        imagePicker.setCrop(true);
        imagePicker.setSelectLimit(5);
        imagePicker.setSaveRectangle(false);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(500);
        imagePicker.setFocusHeight(500);
        imagePicker.setOutPutX(500);
        imagePicker.setOutPutY(500);
    }

    /**
     * 上传图片
     */
    public void uploadHeadImage(String imagePath) {
        // 转换成为base64
        String base64 = FileBase64Util.encodeFileToBase64(imagePath);
        // The image is sent both as its local path and as the Base64 text encoded above.
        ImageUploadService service = new ImageUploadService();
        service.upload(imagePath, base64, new GenericCallback<UpLoadImageEntity>() {
            @Override
            public void onSuccess(UpLoadImageEntity entity) {
                dismissLoading();
                LogUtils.i(TAG, entity.path + "--" + entity.url);

                // Only a non-blank returned path triggers the second request. nickname is blanked
                // so that request carries only the head, and passing false keeps the screen open.
                if (CommonUtils.isNotBlank(entity.path)) {
                    headPath = entity.path;
                    nickname = "";
                    saveUserInfo(false);
                } else {
                    // On a blank path, headPath is reset and nothing is saved, so the old image
                    // stays on screen.
                    headPath = "";
                }
            }

            @Override
            public void onError(ResultErrorEntity errEntity) {
                dismissLoading();
                showError(errEntity);
            }

            @Override
            public void onMessage(String errorMessage) {
                dismissLoading();
            }

            @Override
            public void onComplete() {
                showLoading(true);
            }
        });
    }
}
