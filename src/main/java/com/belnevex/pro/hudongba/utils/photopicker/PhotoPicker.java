/*
 * Lets the user take a photo with the system camera or pick images on the ImagePicker library's
 * grid screen, and reports file paths to a PhotoPickerCallback. show stores the options and either
 * shows a two-item menu or goes straight to the album; openCamera first asks for the camera
 * permission when it is missing. Results only arrive through onActivityResult and
 * onRequestPermissionsResult, which the host activity must forward, matched by this class's
 * request codes. Because ImagePicker is a shared singleton, openAlbum saves its multi-mode, crop
 * and limit settings and the album result restores them.
 */
package com.belnevex.pro.hudongba.utils.photopicker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 拍照或从相册选择图片。宿主Activity需把onActivityResult和onRequestPermissionsResult转给它。
 */
public class PhotoPicker {

    // 相册选择
    private static final int REQUEST_CODE_ALBUM = 102;
    // 拍照
    private static final int REQUEST_CODE_CAMERA = 1011;
    // 相机权限
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 201;

    private final Activity activity;
    /**
     * May be null; results are then dropped, although the ImagePicker settings are still restored.
     */
    private PhotoPickerCallback callback;
    /**
     * Only applies in single-select mode; see openAlbum.
     */
    private boolean crop;
    private boolean isGrid;
    private int maxCount = 1;
    /**
     * File the camera app writes into; its existence after capture is the success test.
     */
    private File cameraFile;
    // ImagePicker是全局单例，选完后恢复宿主自己的设置
    private boolean savedMultiMode;
    private boolean savedCrop;
    private int savedSelectLimit;

    public PhotoPicker(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(PhotoPickerCallback callback) {
        this.callback = callback;
    }

    /**
     * show assigns crop again from its own argument, so a value set here is replaced by the next
     * show.
     */
    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    /**
     * 弹出“拍照/从相册选择”菜单
     *
     * @param parent     点击的View，为null时直接打开相册
     * @param cameraFile 拍照保存的文件
     * @param maxCount   相册最多选择张数
     * @param isGrid     是否多选，多选结果走onPhotosResult
     * @param crop       单选时是否裁剪
     * @param title      菜单标题，可为null
     */
    public void show(View parent, File cameraFile, int maxCount, boolean isGrid, boolean crop, String title) {
        this.cameraFile = cameraFile;
        this.isGrid = isGrid;
        this.crop = crop;
        this.maxCount = maxCount;
        // A null parent or a null cameraFile skips the menu and opens the album; without
        // cameraFile the camera would have no output file.
        if (parent == null || cameraFile == null) {
            openAlbum();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(new String[]{"拍照", "从相册选择"}, (dialog, which) -> {
                    // which is the item index: 0 is the camera, 1 the album.
                    if (which == 0) {
                        openCamera();
                    } else {
                        openAlbum();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void openAlbum() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        savedMultiMode = imagePicker.isMultiMode();
        savedCrop = imagePicker.isCrop();
        savedSelectLimit = imagePicker.getSelectLimit();
        // Set before the grid screen starts, because that screen reads the singleton's settings.
        imagePicker.setSelectLimit(maxCount);
        imagePicker.setMultiMode(isGrid);
        // Cropping is only allowed for single selection; for example isGrid true with crop true
        // leaves crop off.
        imagePicker.setCrop(crop && !isGrid);
        activity.startActivityForResult(new Intent(activity, ImageGridActivity.class), REQUEST_CODE_ALBUM);
    }

    private void openCamera() {
        // Without the permission the request is made and this returns; onRequestPermissionsResult
        // calls openCamera again once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
            return;
        }
        // Creates the directory so the camera app can create the file there; the mkdirs result is
        // ignored.
        cameraFile.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full-size image to this Uri instead of
        // returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, CommonUtils.getFileUri(activity, cameraFile));
        // Lets the camera app write through the Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_CAMERA_PERMISSION) {
            return;
        }
        // An interrupted request yields an empty grantResults, which is handled as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ToastUtils.showToast(activity, "权限被禁止，无法打开相机");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CAMERA) {
            // A cancelled capture calls nothing on the callback.
            if (resultCode == Activity.RESULT_OK && callback != null) {
                callback.onStart();
                // The file's existence decides success; on failure path is empty and errorMsg
                // carries the reason.
                if (cameraFile != null && cameraFile.exists()) {
                    callback.onPhotoResult(cameraFile.getAbsolutePath(), "");
                } else {
                    callback.onPhotoResult("", "拍照失败");
                }
            }
        } else if (requestCode == REQUEST_CODE_ALBUM) {
            ImagePicker imagePicker = ImagePicker.getInstance();
            // Restored before the result code is checked, so a cancelled selection also restores
            // the host's settings.
            imagePicker.setMultiMode(savedMultiMode);
            imagePicker.setCrop(savedCrop);
            imagePicker.setSelectLimit(savedSelectLimit);
            // RESULT_CODE_ITEMS is ImagePicker's code for a finished selection; any other code
            // leaves the callback untouched.
            if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && callback != null) {
                // A missing extra leaves paths empty, which is then reported as no image selected.
                ArrayList<ImageItem> items = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                ArrayList<String> paths = new ArrayList<>();
                if (items != null) {
                    for (ImageItem item : items) {
                        paths.add(item.path);
                    }
                }
                callback.onStart();
                // Multi-select always gets the list, with an error message only when it is empty;
                // single-select gets the first path or an empty path with the message.
                if (isGrid) {
                    callback.onPhotosResult(paths, paths.isEmpty() ? "没有选择图片" : "");
                } else if (!paths.isEmpty()) {
                    callback.onPhotoResult(paths.get(0), "");
                } else {
                    callback.onPhotoResult("", "没有选择图片");
                }
            }
        }
    }

    /**
     * 选图结果回调
     */
    public static abstract class PhotoPickerCallback {

        // 开始处理选中的图片
        public void onStart() {
        }

        // 单张图片；失败时path为空，errorMsg为原因
        public void onPhotoResult(String path, String errorMsg) {
        }

        // 多张图片
        public void onPhotosResult(ArrayList<String> photoList, String errorMsg) {
        }
    }
}
