// Stand-in for the lzy image picker's ImageBaseActivity (com.lzy.imagepicker, not on Maven Central): base of the picker screens.
package com.lzy.imagepicker.ui;

import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;

public class ImageBaseActivity extends AppCompatActivity {

    public boolean checkPermission(String permission) {
        return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void showToast(String toastText) {
        Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
    }

    /** draws path into view through the picker's ImageLoader; a local file is decoded here when none is set */
    protected void displayImage(String path, ImageView view, int width, int height, boolean preview) {
        if (ImagePicker.getInstance().getImageLoader() != null) {
            if (preview) {
                ImagePicker.getInstance().getImageLoader().displayImagePreview(this, path, view, width, height);
            } else {
                ImagePicker.getInstance().getImageLoader().displayImage(this, path, view, width, height);
            }
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        view.setImageBitmap(BitmapFactory.decodeFile(path, options));
    }
}
