// Stand-in for the lzy image picker's ImageLoader (com.lzy.imagepicker, not on Maven Central): how the picker screens draw an image path into a view.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    /** a thumbnail in the grid */
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    /** a full-size image in the preview */
    void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height);
}
