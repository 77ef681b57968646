/*
 * Loads image-picker pictures from a path or URL with Glide; grid thumbnails are centre-cropped to
 * fill their ImageView, previews keep the image's own scaling, and both use Glide's full disk
 * cache.
 */
package com.belnevex.pro.hudongba.view.imagepicker;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.imagepicker.loader.ImageLoader;

/**
 * 图片选择器用Glide显示图片（本地路径或网络地址）
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity).load(path).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity).load(path).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }
}
