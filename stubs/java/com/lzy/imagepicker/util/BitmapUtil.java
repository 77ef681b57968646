// Stand-in for the lzy image picker's BitmapUtil (com.lzy.imagepicker, not on Maven Central): the rotation an image's EXIF data asks for.
package com.lzy.imagepicker.util;

import android.media.ExifInterface;

import java.io.IOException;

public class BitmapUtil {

    /** 0, 90, 180 or 270: how far the image must be turned clockwise to stand upright */
    public static int getBitmapDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
