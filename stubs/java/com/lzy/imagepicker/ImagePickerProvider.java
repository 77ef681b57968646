// Stand-in for the lzy image picker's ImagePickerProvider (com.lzy.imagepicker, not on Maven Central): the FileProvider that hands the camera its output file.
package com.lzy.imagepicker;

import android.content.Context;
import android.support.v4.content.FileProvider;

public class ImagePickerProvider extends FileProvider {

    /** "<package>.provider", as registered in the manifest */
    public static String authority(Context context) {
        return context.getPackageName() + ".provider";
    }
}
