/*
 * Shows one image that the user can replace through an album or camera picker, or re-crop by
 * tapping it. A tap downloads the current image to local storage, makes it the single selected
 * item in the shared ImagePicker and opens the crop screen. Picker and crop results both arrive in
 * onActivityResult under request code 100. There the first returned path is Base64-encoded and
 * uploaded, and a successful upload replaces the shown image and imageUrl. The camera route goes
 * through a runtime permission request with code 101, and a grant starts the same picker screen.
 * downloadAndCrop and the crop screen depend on the picker settings applied in initImagePicker.
 */
package com.belnevex.pro.hudongba.activity.form;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.api.config.ApiConfig;
import app.api.service.callback.GenericCallback;
import app.api.service.request2.ImageUploadService;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.UpLoadImageEntity;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.BitmapUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.FileBase64Util;
import com.belnevex.pro.hudongba.utils.FileUtil;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.view.image.ImageLoader;
import com.belnevex.pro.hudongba.view.imagepicker.GlideImageLoader;
import com.belnevex.pro.hudongba.view.imagepicker.SelectDialog;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageCrop3Activity;
import com.lzy.imagepicker.ui.ImageGrid3Activity;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FieldActivity extends BaseActivity implements View.OnClickListener{

    private ListView listView;
    private ImageView imageView;
    private ImagePicker imagePicker;
    /**
     * Source for the next download-and-crop. It holds the initial remote address set in initViews
     * until an upload succeeds, then the url the server returned.
     */
    private String imageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field);
        initViews();
        initImagePicker();
    }

    private void initViews() {

        initTitleBar("", "所有字段", "");

        imageUrl = "https://img.cdn.example/common/upload/image/202003/11/18/1583921276831.jpg";

        listView = (ListView) findViewById(R.id.listView);
        imageView = (ImageView) findViewById(R.id.image);

        ImageLoader.loadUrl(this,imageUrl,imageView);
        imageView.setOnClickListener(this);
        //弹窗初始化
        List<String> list = new ArrayList<>();
        list.add("从手机相册选择");
        list.add("拍一张");
        // The choice dialog is shown as soon as the views are built, not on a tap. Item 0 opens
        // the picker grid and item 1 goes through openCamera. Both start the grid with request
        // code 100, so every result lands in the same branch of onActivityResult.
        SelectDialog.show(this, new SelectDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                        //从相册中选择
                        Intent intent;
                        intent = new Intent(FieldActivity.this, ImageGrid3Activity.class);
                        startActivityForResult(intent, 100);
                        break;
                    case 1:
                        openCamera();
                        break;
                }
            }
        }, list);
    }

    private void openCamera() {
        // The grid is started in camera mode through the TAKE extra only when both permissions are
        // already held. Otherwise both are requested under code 101, and
        // onRequestPermissionsResult starts the grid once they are granted.
        if (CommonUtils.hasPermissions(this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            Intent intent;
            intent = new Intent(FieldActivity.this, ImageGrid3Activity.class);
            intent.putExtra("TAKE", true);
            startActivityForResult(intent, 100);
        } else {
            CommonUtils.requestPermissions(this, 101, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is checked, which is the camera permission because it is listed
        // first in the request; the storage result is not read. An empty array, which Android
        // returns when the request is interrupted, is ignored.
        if (requestCode == 101 && grantResults.length > 0) {
            //相机权限判断
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showToast(this, "权限被禁止，无法打开相机");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(FieldActivity.this, ImageGrid3Activity.class);
                intent.putExtra("TAKE", true);
                startActivityForResult(intent, 100);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The grid and the crop screen both answer with ImagePicker.RESULT_CODE_ITEMS. Any other
        // result code, such as a cancel, or a null intent is ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && null != data) {
            if (requestCode == 100) {
                //添加图片返回
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // Only the first selected item is uploaded, which matches the single-selection
                // mode set in initImagePicker.
                String path = images.get(0).path;
                uploadImage(path);
            }
        }
    }


    public void uploadImage(String path) {
        String fileName = FileUtil.toFileName(path);
        ImageUploadService imageApi = new ImageUploadService();
        // The whole file is read and encoded to Base64 before the request is handed over. The
        // callbacks switch the loading indicator and, on success, update the view and imageUrl.
        imageApi.upload(path, FileBase64Util.encodeFileToBase64(path), new GenericCallback<UpLoadImageEntity>() {
            @Override
            public void onComplete() {
                showLoading(true);
            }

            @Override
            public void onError(ResultErrorEntity errorEntity) {
                dismissLoading();
                showError(errorEntity);
            }

            @Override
            public void onMessage(String message) {
                dismissLoading();
            }

            @Override
            public void onSuccess(UpLoadImageEntity upLoadImageEntity) {
                dismissLoading();
                LogUtils.log("devtag",upLoadImageEntity.path+ "--" +upLoadImageEntity.url);
                // The view and imageUrl change only when the server returns a non-empty path. The
                // image is shown from emptyDefault plus path, while imageUrl keeps the full url,
                // and the next tap downloads from that url.
                if (CommonUtils.isNotBlank(upLoadImageEntity.path)) {
                    imageUrl = upLoadImageEntity.url;
                    ImageLoader.loadUrl(FieldActivity.this, ApiConfig.emptyDefault+upLoadImageEntity.path,imageView);
                    LogUtils.log("devtag", "imagePath"+ imageUrl);
                }

            }
        });
    }


    private void initImagePicker() {

        // ImagePicker is a shared instance, so these settings and its selected-image list also
        // govern the ImageGrid3Activity and ImageCrop3Activity screens started here.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        // 选择器与裁剪参数
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(true);
        imagePicker.setShowCamera(false);
        imagePicker.setSelectLimit(5);
        imagePicker.setSaveRectangle(false);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);

        // The crop frame and the saved output are both 500 by 500, so every image returned from
        // the crop screen is that square size.
        imagePicker.setFocusWidth(500);
        imagePicker.setFocusHeight(500);
        imagePicker.setOutPutX(500);
        imagePicker.setOutPutY(500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap starts downloadAndCrop with the current imageUrl, and any exception thrown
            // while it starts is printed and swallowed. The thread started afterwards prepares a
            // Looper, sleeps 500 ms and quits it, and touches no views.
            case R.id.image:
                if (imagePicker != null){
                    try {
                        downloadAndCrop(this,imageUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                new Thread(){
                    @Override
                    public void run() {
                        Looper.prepare();
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Looper.myLooper().quit();
                        Looper.loop();
                    }
                }.start();
                break;
        }
    }


    /**
     * Absolute path of the local copy last prepared for cropping. It stays empty until
     * downloadAndCrop has found or saved a file.
     */
    String downloadedImagePath = "";
    /**
     *
     * @param activity
     * @param path 图片路径（网络或本地）
     */
    public void downloadAndCrop(final Activity activity, final String path) {
        // Nothing is loaded unless storage is available; that case ends in the toast at the
        // bottom.
        Boolean sdCardPermission = FileUtil.isSdCardAvailable();
                if (sdCardPermission) {
                    try {
                        ImageLoader.loadBitmap(activity, path.startsWith("http://")||path.startsWith("https://") ? path : "file://" + path , new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {

                                // The cache name comes from the source path, so the same url
                                // always maps to the same file in the download directory, and a
                                // second tap finds and reuses it.
                                String fileName = FileUtil.toFileName(path);
                                File file = new File(AppStore.hudongbaDir + "/download", fileName + ".jpg");
                                //判断文件是否存在
                                if (FileUtil.exists(file.getAbsolutePath())) {
                                    // An existing file is used as it is; the bitmap just loaded is
                                    // not written over it.
                                    downloadedImagePath = file.getAbsolutePath();
                                    //裁剪
                                    imagePicker.clearSelectedImages();
                                    // The crop screen takes its input from the picker's selection,
                                    // not from the intent. So the selection is cleared and this
                                    // one item is put at index 0 first. The cropped result comes
                                    // back to onActivityResult with code 100 and is uploaded.
                                    ImageItem mImageItems = new ImageItem();
                                    mImageItems.path = downloadedImagePath;
                                    imagePicker.addSelectedImageItem(0, mImageItems, true);
                                    Intent intent = new Intent(FieldActivity.this, ImageCrop3Activity.class);
                                    startActivityForResult(intent, 100);
                                } else {
                                    //文件不存在则先保存到本地
                                    if (BitmapUtils.saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, 100, file)) {
                                        downloadedImagePath = file.getAbsolutePath();
                                        //存下来了就成了本地图片了，然后就可以裁剪了（裁剪路径得是本地图片的路径）
                                        LogUtils.log("devtag", "下载成功了"+downloadedImagePath);
                                        // Same hand-off to the crop screen as in the reuse branch,
                                        // now with the freshly saved JPEG at quality 100.
                                        imagePicker.clearSelectedImages();
                                        ImageItem mImageItems = new ImageItem();
                                        mImageItems.path = downloadedImagePath;
                                        imagePicker.addSelectedImageItem(0, mImageItems, true);
                                        Intent intent = new Intent(FieldActivity.this, ImageCrop3Activity.class);
                                        startActivityForResult(intent, 100);
                                    } else {
                                        // A failed save is reported as a network problem, and no
                                        // crop screen opens.
                                        ToastUtils.showToast(activity, "网络异常，请稍后再试");
                                    }

                                    // Once written, the file is used for cropping; the decoded
                                    // bitmap stays owned by the loader's cache.
                                    }
                                }
                            });
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else {
                    ToastUtils.showToast(activity, "读取图片失败, 请检查存储卡");
                }
    }

}
