// Stand-in for the crop helpers' DensityUtil (com.lzy.imagepicker.util.crop, not on Maven Central): dp to px.
package com.lzy.imagepicker.util.crop.util;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtil {

    public static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
