/*
 * Static helpers for deleting files and directories, naming files from paths, capturing a
 * ScrollView as a bitmap, and saving a bitmap as a JPEG into the camera folder with a toast
 * reporting the outcome.
 */
package com.belnevex.pro.hudongba.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件相关工具
 */
public class FileUtil {

    /**
     * SD卡是否可用
     */
    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 删除文件或整个目录
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // A directory's children go first, since File.delete fails on a directory that still has
        // entries.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * 由图片路径（网络或本地）得到文件名，同一路径得到同一文件名
     */
    public static String toFileName(String path) {
        // With no '/' lastIndexOf gives -1, so the whole path is returned; "/img/a.png" gives
        // "a.png".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 截取ScrollView的全部内容，没有内容时返回null
     */
    public static Bitmap getBitmapByView(ScrollView scrollView) {
        int height = 0;
        // Child heights are summed because the ScrollView's own height covers only the visible
        // part.
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        // Before layout both sizes are 0, so null is returned instead of createBitmap throwing on
        // a zero size.
        if (scrollView.getWidth() <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Painting white first keeps transparent areas from turning black in the JPEG.
        canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * 保存图片到相册
     *
     * @param name 图片名称，用于文件名和提示
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String name) {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera");
        dir.mkdirs();
        // The timestamp keeps repeated saves with the same name from overwriting each other.
        File file = new File(dir, name + "_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                // Throwing sends a failed compress to the same failure toast as an I/O error.
                throw new IOException("compress failed");
            }
            out.flush();
            // 通知媒体库扫描新文件
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            ToastUtils.showToast(context, name + "已保存到相册");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(context, name + "保存失败");
        }
    }
}
