/*
 * Shows the image whose file path arrives in the intent inside a clipping frame sized by the
 * intent's width and height, and when the user confirms, writes the clipped bitmap as a JPEG under
 * the app's private files and returns its absolute path with result code 1000. onCreate reads the
 * extras through initMonitoring before initViews builds the title bar and clip views, because
 * initViews needs the title, size and bitmap that initMonitoring fills in.
 */
package com.belnevex.pro.hudongba.activity.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.publish.CreationFormPartyActivity;
import com.belnevex.pro.hudongba.activity.publish.CreationLotteryPartyActivity;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.BitmapUtils;
import com.belnevex.pro.hudongba.utils.StringUtils;
import com.belnevex.pro.hudongba.view.ClipImageView;
import com.belnevex.pro.hudongba.view.ClipView;

import java.io.File;

/**
 * 图片裁剪
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {

    private Context activity;

    private Bitmap bitmap;
    private String path;
    private int width;
    private int height;
    private String title;

    ClipImageView clipImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置状态栏颜色
        StatusBarUtil.setColor(this, getResources()
                        .getColor(R.color.white),
                0);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // 加载布局
        setContentView(R.layout.activity_crop_image);
        activity = this;
        initMonitoring();
        initViews();
    }

    private void initMonitoring() {
        title = getIntent().getStringExtra("title");
        path = getIntent().getStringExtra("path");
        // Without the extras the frame is 640 wide and 960 high.
        width = getIntent().getIntExtra("width", 640);
        height = getIntent().getIntExtra("height", 960);

        // The result can be null, and showPreviewBitmap then leaves the clip view empty.
        bitmap = BitmapUtils.decodeFile(path);
    }

    private void initViews() {

        LinearLayout layoutTitleBack = (LinearLayout) findViewById(R.id.layout_title_bar_back);
        layoutTitleBack.setVisibility(View.VISIBLE);
        TextView backText = (TextView) findViewById(R.id.tv_title_bar_back_text);
        backText.setText(R.string.back);
        TextView titleView = (TextView) findViewById(R.id.tv_title_bar_title);
        //设置标题文本
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText(R.string.upload_head);
        }
        //右上角按钮文本
        Button rightButton = (Button) findViewById(R.id.btn_title_bar_skip);
        rightButton.setText(R.string.sure);
        rightButton.setVisibility(View.VISIBLE);

        clipImage = (ClipImageView) findViewById(R.id.src_pic);
        ClipView clipview = (ClipView) findViewById(R.id.clipview);
        clipview.setBorderHeight(height);
        clipview.setBorderWidth(width);
        // setClipSize takes height first and width second, while ClipView gets each side through
        // its own setter.
        clipImage.setClipSize(height, width);

        layoutTitleBack.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        showPreviewBitmap();
    }


    private void showPreviewBitmap() {
        if (bitmap != null) {
            try {
                // If the bitmap is too large to show, the view is cleared. Other exceptions leave
                // the view as it was.
                clipImage.setImageBitmap(bitmap);
            } catch (Exception e) {

            } catch (OutOfMemoryError e) {
                clipImage.setImageBitmap(null);
            }
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_title_bar_back:
                //返回
                finish();
                break;
            case R.id.btn_title_bar_skip:
                //保存
                saveCroppedImage();
                break;

        }
    }


    /**
     * 保存裁剪好的图片并返回结果。
     */
    private void saveCroppedImage() {
        try {
            Bitmap bmp = clipImage.getClipBitmap();
            if (bmp != null) {
                // The file goes in the "head" folder of AppStore.privateFilesDir and has no
                // extension. Its name is the current time in milliseconds followed by "head", such
                // as "1700000000000head".
                File file = new File(AppStore.privateFilesDir +
                        "/head/", System.currentTimeMillis() + "head");//将要保存图片的路径
                // A result is set and the screen closed only when the save succeeds. If it fails,
                // the user stays here and sees no message.
                if (BitmapUtils.saveBitmap(bmp,
                        Bitmap.CompressFormat.JPEG, 100, file)) {

                    Intent intent = new Intent(CropImageActivity.this, CreationLotteryPartyActivity.class);
                    intent.putExtra("path", file.getAbsolutePath());
                    setResult(1000, intent);

                    // Both intents put the same path under "path" with code 1000. Activity keeps
                    // only the last setResult call, so the caller receives intent1.
                    Intent intent1 = new Intent(CropImageActivity.this, CreationFormPartyActivity.class);
                    intent1.putExtra("path", file.getAbsolutePath());
                    setResult(1000, intent1);

                    finish();
                }
            } else {
                // A null clip shows the same message as an exception thrown while clipping or
                // saving.
                showToast("请正确选择图片区域", Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            Toast.makeText(activity, "请正确选择图片区域", Toast.LENGTH_LONG)
                    .show();
        }
    }

}
