/*
 * Shrinks a Glide-loaded bitmap to one eighth of each side and blurs it with a box filter, giving
 * a soft background image. transform does the scaling and the pixel copy, and boxBlur blurs one
 * direction at a time, alternating between the pixel array and a scratch array.
 */
package com.belnevex.pro.hudongba.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide图片变换：缩小并模糊，用作海报后面的背景
 */
public class ImageTransform extends BitmapTransformation {

    private static final int SAMPLING = 8;
    private static final int RADIUS = 3;

    public ImageTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Integer division with a floor of 1 keeps tiny sources valid: 800x600 becomes 100x75, and
        // a 5x5 image becomes 1x1.
        int width = Math.max(1, toTransform.getWidth() / SAMPLING);
        int height = Math.max(1, toTransform.getHeight() / SAMPLING);
        Bitmap small = Bitmap.createScaledBitmap(toTransform, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        // Each pass blurs rows into temp and then columns back into pixels, so the result always
        // ends up in pixels. Two passes soften the blocky look of a single box pass.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, temp, width, height, true);
            boxBlur(temp, pixels, width, height, false);
        }
        // When scaling produced a new mutable bitmap, it is written in place. Otherwise, for
        // example when scaling returned the source itself, a mutable ARGB_8888 copy is made so
        // setPixels can work.
        Bitmap result = small.isMutable() && small != toTransform ? small : small.copy(Bitmap.Config.ARGB_8888, true);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * 一个方向的均值模糊
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window spans up to 2*RADIUS+1 = 7 samples and is cut at the edges, so the
                // first pixel of a line averages only 4 samples; count keeps the mean correct.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int p = horizontal ? in[line * width + k] : in[k * width + line];
                    // The unsigned shift keeps alpha in 0..255 instead of going negative for
                    // opaque pixels.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                int index = horizontal ? line * width + i : i * width + line;
                out[index] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }

    @Override
    public String getId() {
        // Glide uses this string in its cache key, so it has to change whenever the blur output
        // changes.
        return "com.belnevex.pro.hudongba.view.ImageTransform";
    }
}
