/*
 * Downloads an image from a URL and saves it as a JPEG in the public DCIM/Camera folder.
 * saveQrCode stores the context and URL in static fields and starts saveTask on a new thread. The
 * task decodes the download, calls saveBitmapToAlbum, records a success or failure text in
 * saveMessage, and posts to saveHandler, which shows that text as a toast. All of this state is
 * static and shared by every call.
 */
package com.belnevex.pro.hudongba.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

/**
 * 保存图片公共方法
 */
public class ImageSaveUtil {

    private static String qrUrl;
    private static Context context;
    private static Bitmap qrBitmap;
    private static String saveMessage = "二维码保存失败";

    /**
     * 保存二维码
     *
     * @param context 上下文
     * @param qrUrl   二维码图片地址
     */
    public static void saveQrCode(Context context, String qrUrl) {
        ImageSaveUtil.context = context;
        ImageSaveUtil.qrUrl = qrUrl;
        Thread thread = new Thread(saveTask);
        thread.start();
    }

    private static Runnable saveTask = new Runnable() {

        @Override
        public void run() {
            try {
                // With an empty URL nothing is downloaded, and qrBitmap keeps the previous call's
                // bitmap or null. A null bitmap makes compress throw, so the failure text is
                // shown.
                if (!TextUtils.isEmpty(qrUrl)) {
                    //获取网络图片的字节流
                    InputStream inputStream = new URL(qrUrl).openStream();
                    //解码为Bitmap
                    qrBitmap = BitmapFactory.decodeStream(inputStream);
                    //关闭输入流
                    inputStream.close();
                }
                saveBitmapToAlbum(qrBitmap);
                saveMessage = "二维码成功保存到相册";
            } catch (IOException e) {
                saveMessage = "二维码保存失败";
                e.printStackTrace();
            } catch (Exception e) {
                saveMessage = "二维码保存失败";
                e.printStackTrace();
            }
            // This runs after either outcome, so every attempt ends with a toast.
            saveHandler.sendMessage(saveHandler.obtainMessage());
        }
    };



    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, so
     * that thread must have one; the toast is shown there.
     */
    @SuppressLint("HandlerLeak")
    private static Handler saveHandler = new Handler() {
        public void handleMessage(Message msg) {
            ToastUtils.showToast(context, saveMessage);
        }
    };

    public static void saveBitmapToAlbum(Bitmap b) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera");
        if (!file.exists()) {
            file.mkdirs();
        }

        // A random UUID name keeps each save from overwriting an earlier file.
        String uuid = UUID.randomUUID().toString();
        String filePlusName = uuid + ".jpg";
        File file1 = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + filePlusName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file1));
        int quality = 80;
        try {
            if (!b.compress(Bitmap.CompressFormat.JPEG, quality, bos)) {
                throw new IOException("compress failed");
            }
            bos.flush();
        } finally {
            bos.close();
        }
        // 通知媒体库扫描新文件
        Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri localUri = Uri.fromFile(file1);
        localIntent.setData(localUri);
        // This uses the static context set by saveQrCode, so calling this method before any
        // saveQrCode call fails on a null context.
        context.sendBroadcast(localIntent);
    }
}
