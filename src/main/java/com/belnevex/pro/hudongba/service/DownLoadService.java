/*
 * Downloads an APK named from the fileName extra into the app file directory, mirrors progress in
 * one ongoing notification and starts the package installer when the download finishes.
 * onHandleIntent sets up the channel and builder, attaches a listener to the shared
 * DownloadManager, then starts the download. The listener callbacks update or cancel the
 * notification through the builder and notifyManager fields.
 */
package com.belnevex.pro.hudongba.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.common.DownloadManager;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.CommonUtils;

import java.io.File;

/**
 * 下载新版本安装包，通知栏显示进度，下载完成后打开安装
 * 参数：DownLoadURL 下载地址；fileName 版本名
 */
public class DownLoadService extends IntentService {

    /**
     * One id for every update, so each notify replaces the same notification instead of adding
     * another.
     */
    private static final int NOTIFY_ID = 2001;
    private static final String CHANNEL_ID = "DOWNLOAD_NOTIFY_ID";

    private NotificationManager notifyManager;
    private Notification.Builder builder;

    public DownLoadService() {
        super("DownLoadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String url = intent.getStringExtra("DownLoadURL");
        String fileName = intent.getStringExtra("fileName");
        // A missing fileName extra becomes "hudongbapro_null.apk" through string concatenation.
        final File apkFile = new File(AppStore.fileDir + "/apk", "hudongbapro_" + fileName + ".apk");

        notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a notification needs a channel; creating one whose id already
            // exists does not add a second.
            notifyManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("正在下载新版本")
                .setOngoing(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }

        DownloadManager downloadManager = DownloadManager.getInstance();
        downloadManager.setListener(new DownloadManager.DownloadListener() {
            @Override
            public void onStart() {
                builder.setProgress(100, 0, false);
                notifyManager.notify(NOTIFY_ID, builder.build());
            }

            @Override
            public void onProgress(long total, long progress) {
                if (total > 0) {
                    // progress * 100 is computed in long before dividing, e.g. 1,500,000 of
                    // 6,000,000 bytes gives 25; a zero or unknown total shows an indeterminate bar
                    // instead of dividing by zero.
                    builder.setProgress(100, (int) (progress * 100 / total), false);
                    builder.setContentText(progress * 100 / total + "%");
                } else {
                    builder.setProgress(0, 0, true);
                }
                notifyManager.notify(NOTIFY_ID, builder.build());
            }

            @Override
            public void onFinish(long statusCode, long total, String result) {
                notifyManager.cancel(NOTIFY_ID);
                installApk(apkFile);
            }

            @Override
            public void onError(String error) {
                // setOngoing(false) lets the user swipe the failure away, and a zero max with
                // indeterminate false removes the progress bar.
                builder.setOngoing(false).setProgress(0, 0, false).setContentTitle("下载失败").setContentText(error);
                notifyManager.notify(NOTIFY_ID, builder.build());
            }
        });
        downloadManager.downloadFile(url, apkFile.getAbsolutePath());
    }

    private void installApk(File apkFile) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(CommonUtils.getFileUri(this, apkFile), "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a service, and the read grant lets the
        // installer read the uri.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(install);
    }
}
