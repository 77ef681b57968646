/*
 * Shows a customer service contact panel whose WeChat number and QR code image come from the
 * CopywriterUtil texts keyed pro_service_wechat_num and pro_service_qrcode. Tapping the close icon
 * or the outer layout ends the screen with a fade. The save button stores the QR image when
 * storage read and write permissions are held, and requests them first when they are not.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.config.ApiConfig;

import com.jaeger.library.StatusBarUtil;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.CopywriterUtil;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.ImageSaveUtil;
import com.belnevex.pro.hudongba.view.image.ImageLoader;

public class ContactServiceActivity extends BaseActivity implements View.OnClickListener {
    private TextView saveQrButton, wechatNumText;
    private TextView popTitleText, popContentText;
    private String qrCodeUrl;
    private ImageView qrImage,closeButton;
    private LinearLayout closeLayout,contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colors the status bar and sets the light status bar flag, which asks for dark icons,
        // before the layout is inflated.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_black_b3000000),0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_contact_service);
        saveQrButton = (TextView) findViewById(R.id.saveQr);
        qrImage = (ImageView) findViewById(R.id.image_qr);
        saveQrButton.setOnClickListener(this);
        wechatNumText = findViewById(R.id.wechatNum);
        popTitleText = findViewById(R.id.pop_title);
        popContentText = findViewById(R.id.pop_content);
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        closeLayout = findViewById(R.id.ll);
        closeLayout.setOnClickListener(this);
        contentLayout = findViewById(R.id.ll2);
        contentLayout.setOnClickListener(this);
        qrCodeUrl = CopywriterUtil.getCopywriter("pro_service_qrcode");
        String wechatNum = CopywriterUtil.getCopywriter("pro_service_wechat_num");
        // Blank copy leaves whatever the layout already shows in place of the number or the image.
        if (CommonUtils.isNotBlank(wechatNum)) {
            wechatNumText.setText("微信号  " + wechatNum);
        }
        if (CommonUtils.isNotBlank(qrCodeUrl)) {
            ImageLoader.loadUrl(this, ApiConfig.emptyDefault + qrCodeUrl, qrImage);
        }
    }

    @Override
    public void onClick(View v) {
        // ll2 also uses this listener but matches neither branch, so a tap on it does nothing.
        int id = v.getId();
        if (id == R.id.close || id == R.id.ll) {
            finish();
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        }else if (id == R.id.saveQr) {
            initMonitoring();
        }
    }

    private void initMonitoring() {
        // Saves the QR image at once when both storage permissions are held. Otherwise it requests
        // them under code 101 and resumes in onRequestPermissionsResult.
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (CommonUtils.hasPermissions(this, permissions)) {
            ImageSaveUtil.saveQrCode(this, ApiConfig.emptyDefault + qrCodeUrl);
        } else {
            CommonUtils.requestPermissions(this, 101, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, READ_EXTERNAL_STORAGE, decides. A denial shows a one-button
        // notice whose click listener is empty. A grant saves with the same URL that
        // initMonitoring uses.
        if (101 == requestCode && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                DialogUtil.showOneButtonDialog(this, "手机存储权限被禁用,无法保存图片\n你可以在(设置->应用管理->示例应用->权限管理)中配置权限", "提示", "我知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImageSaveUtil.saveQrCode(this, ApiConfig.emptyDefault + qrCodeUrl);
            }
        }
    }
}
