/*
 * Static helpers that load URLs or drawable resources through Glide into an ImageView or a bitmap
 * target. Each helper first checks the context and silently returns unless it is an Activity that
 * is neither finishing nor, on API 17 and later, destroyed. As a result, calls made with an
 * application or service context never load anything. Image views get a center crop and a
 * cross-fade, and the placeholder variants show defaultRes both while loading and on error.
 */
package com.belnevex.pro.hudongba.view.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;

public class ImageLoader {

    public static void loadUrlWithPlaceholder(Context context, String url, int defaultRes, ImageView view) {
        if (isContextInvalid(context)) return;
        Glide.with(context).load(url).crossFade(250).centerCrop().crossFade()
                .placeholder(defaultRes).error(defaultRes).into(view);
    }

    public static void loadResWithPlaceholder(Context context, int res, int defaultRes, ImageView view) {
        if (isContextInvalid(context)) return;
        Glide.with(context).load(res).centerCrop().crossFade()
                .placeholder(defaultRes).error(defaultRes).into(view);
    }

    public static void loadUrl(Context context, String url, ImageView view) {
        if (isContextInvalid(context)) return;
        Glide.with(context).load(url).centerCrop().crossFade().into(view);
    }

    public static void loadRes(Context context, int res, ImageView view) {
        if (isContextInvalid(context)) return;
        Glide.with(context).load(res).centerCrop().crossFade().into(view);
    }

    /**
     * Decodes to a Bitmap and hands it to the target instead of an ImageView, with Glide's default
     * caching.
     */
    public static void loadBitmap(Context context, String url, SimpleTarget<Bitmap> target) {
        if (isContextInvalid(context)) return;
        Glide.with(context).load(url).asBitmap().into(target);
    }

    /**
     * Skips both the memory cache and the disk cache, so every call fetches the URL again.
     */
    public static void loadBitmapNoDiskCache(Context context, String url, SimpleTarget<Bitmap> target) {
        if (isContextInvalid(context)) return;
        Glide.with(context).load(url).asBitmap()
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(target);
    }

    private static boolean isContextInvalid(Context context) {
        if (!(context instanceof Activity)) {
            return true;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return true;
        }
        // isDestroyed exists only from API 17, so older versions rely on the isFinishing check
        // alone.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }
}
