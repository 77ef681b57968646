/*
 * Crop screen for the first image selected in the shared ImagePicker. onCreate decodes that file
 * at a size close to the screen, rotates it upright by its stored degree, and shows it in both a
 * plain preview and the crop view. The cut button switches to edit mode, where rotate, reset and
 * close all work from the kept bitmap. Confirm saves the crop, and the save callback swaps the
 * first selected item for the saved file and returns the list. The album and replace buttons open
 * the grid screen, and any items it returns are passed straight back as this screen's result.
 */
package com.lzy.imagepicker.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.R;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.util.crop.view.CropImageView22;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.util.ArrayList;

public class ImageCrop3Activity extends ImageBaseActivity implements
        View.OnClickListener, CropImageView.OnBitmapSaveCompleteListener {

    private ImagePicker picker;
    private CropImageView22 cropImageView;
    private ImageView defaultImage;
    private LinearLayout cutLayout;
    private LinearLayout albumLayout;
    private LinearLayout goinLayout;
    private LinearLayout editLayout;

    private TextView replaceButton;

    private boolean multiMode;
    private ArrayList<ImageItem> imageItems;

    private Bitmap bitmap;

    // 当前编辑图片的路径
    public static String currentPath = "";

    /**
     * Multiplier for the extra 90-degree turns; rotate cycles it through 1 to 4.
     */
    int rotateCount = 1;

    /**
     * The stored orientation of the file in degrees, used as the base angle for every rotation.
     */
    private int degress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop3);

        replaceButton = (TextView) this.findViewById(R.id.replaceImage);
        picker = ImagePicker.getInstance();
        // The replace button is shown only while the picker is in crop mode.
        if (picker.isCrop()){
            replaceButton.setVisibility(View.VISIBLE);
        }else {
            replaceButton.setVisibility(View.GONE);
        }

        replaceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ImageCrop3Activity.this, ImageGrid3Activity.class);
                // Sends the current selection to the grid; request code 1009 is handled in
                // onActivityResult.
                intent.putExtra("IMAGES", imageItems);
                startActivityForResult(intent, 1009);
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(this);
        Button btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setText("确定");
        // The OK button stays hidden, and btn_confire starts the save instead.
        btnOk.setVisibility(View.GONE);
        btnOk.setOnClickListener(this);
        TextView tv_des = (TextView) findViewById(R.id.tv_des);
        tv_des.setText("");
        cropImageView = (CropImageView22) findViewById(R.id.cv_crop_image);
        defaultImage = (ImageView) findViewById(R.id.default_image);

        cropImageView.setOnBitmapSaveCompleteListener(this);
        cutLayout = (LinearLayout) findViewById(R.id.cut);
        albumLayout = (LinearLayout) findViewById(R.id.xiangce);
        cutLayout.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.iv_reset).setOnClickListener(this);
        findViewById(R.id.iv_rotate).setOnClickListener(this);
        findViewById(R.id.btn_confire).setOnClickListener(this);

        goinLayout = (LinearLayout) findViewById(R.id.ll_goin);
        editLayout = (LinearLayout) findViewById(R.id.ll_edit);

        multiMode = picker.isMultiMode();
        imageItems = picker.getSelectedImages();
        // Requires at least one selected image; an empty list makes get(0) throw.
        String image = imageItems.get(0).path;
        currentPath = imageItems.get(0).path;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the image dimensions, so the sample size can be worked out before
        // any pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image, options);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // For a 4000x3000 photo on a 1080x1920 screen, the height 3000 is over 1920 and width
        // wins, so 4000/1080 gives a sample size of 3.
        options.inSampleSize = calculateSampleSize(options, metrics.widthPixels, metrics.heightPixels);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(image, options);
        // A file that can't be decoded closes the screen with no result set.
        if (bitmap == null) {
            finish();
            return;
        }

        degress = com.lzy.imagepicker.util.BitmapUtil.getBitmapDegree(image);

        Bitmap upright = cropImageView.rotateBitmap(bitmap,degress);
        cropImageView.setImageBitmap(upright);

        defaultImage.setImageBitmap(upright);
    }

    /**
     * Returns 1 when the image fits in both directions. Otherwise it divides the longer side by
     * its matching request size, truncating, so the decoded image can still be somewhat larger
     * than requested.
     */
    public int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            if(width > height) {
                inSampleSize = width / reqWidth;
            } else {
                inSampleSize = height / reqHeight;
            }
        }
        return inSampleSize;
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.btn_confire) {
            // Writes into the picker's crop cache folder; the outcome arrives in
            // onBitmapSaveSuccess or onBitmapSaveError.
            cropImageView.saveCroppedImage(picker.getCropCacheFolder(this));
        } else if (id == R.id.xiangce) {
            Intent intent = new Intent(this,ImageGrid3Activity.class);
            // Request code 100 sends no current selection to the grid.
            startActivityForResult(intent,100);
        } else if (id == R.id.iv_rotate) {
            // Always rotates from the original bitmap by degress + 90*rotateCount. With degress
            // 90, taps give 180, 270, 360 and 450, and the fifth tap goes back to 180.
            cropImageView.setImageBitmap(cropImageView.rotateBitmap(bitmap,degress + 90*rotateCount));
            rotateCount++;
            if (rotateCount==5){
                rotateCount =1;
            }
        } else if (id == R.id.iv_reset) {
            // Reset and close show the bitmap at its stored orientation but leave rotateCount alone. The next
            // rotate tap continues the cycle from where it was.
            cropImageView.setImageBitmap(cropImageView.rotateBitmap(bitmap,degress));
        } else if (id == R.id.iv_close) {
            // Besides restoring the stored orientation, close returns to preview mode by swapping
            // the edit views for the plain image.
            cropImageView.setImageBitmap(cropImageView.rotateBitmap(bitmap,degress));
            editLayout.setVisibility(View.GONE);
            goinLayout.setVisibility(View.VISIBLE);
            cropImageView.setVisibility(View.GONE);
            defaultImage.setVisibility(View.VISIBLE);
        } else if (id == R.id.cut) {
            editLayout.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE, so the entry bar keeps its space while the edit bar
            // shows.
            goinLayout.setVisibility(View.INVISIBLE);
            cropImageView.setVisibility(View.VISIBLE);
            defaultImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBitmapSaveSuccess(File outputFile) {

        // Removes the first item and appends the cropped one, so in a multi-image list the cropped
        // image moves to the end.
        if (imageItems.size() != 0) {
            imageItems.remove(0);
        }

        // 添加图片数据到回调结果
        ImageItem item = new ImageItem();
        item.path = outputFile.getAbsolutePath();

        // 获取图片尺寸信息
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the bounds of the saved file, to fill in the item's width and height.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.path, options);
        item.width = options.outWidth;
        item.height = options.outHeight;

        imageItems.add(item);
        Intent intent = new Intent();
        intent.putExtra("extra_result_items", imageItems);
        // pic_from "1" is also set on the result sent back after a grid pick.
        intent.putExtra("pic_from","1");
        setResult(ImagePicker.RESULT_CODE_ITEMS, intent);
        finish();
    }
    @Override
    public void onBitmapSaveError(File outputFile) {
        // On failure the screen stays open, so the user can try confirm again.
        Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detached so the crop view no longer calls back into a destroyed activity.
        cropImageView.setOnBitmapSaveCompleteListener(null);
        // 释放资源
        if (bitmap != null && !bitmap.isRecycled()) {
            // Clears the field only, so the bitmap can be collected once nothing else refers to
            // it.
            bitmap = null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No data, as when the grid is left with back, keeps this screen open.
        if (data != null && (requestCode == 1009 || requestCode == 100)) {
            // Turns cropping off on the shared picker, so the items picked in the grid are
            // returned uncropped.
            picker.setCrop(false);
            Intent intent = new Intent();
            intent.putExtra("pic_from","1");
            // Forwards the grid's items unchanged as this screen's result.
            intent.putExtra("extra_result_items", (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items"));
            setResult(ImagePicker.RESULT_CODE_ITEMS, intent);
            finish();
        }
    }
}
