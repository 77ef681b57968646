/*
 * Fetches the current splash image description from the server and decides whether to reuse the
 * cached image file or download a new one. The result is reported through success or failure
 * broadcasts. start issues the request. onSubmit stores the open type and area id in CacheHelper
 * and compares the server version with the cached one. It then either broadcasts success, posts
 * message 10 to the handler to start a download, or broadcasts failure. The download runs in
 * SplashImageLoader through DownloadManager, whose listener sets the splashImageDone flag and
 * sends the same broadcasts.
 */
package com.belnevex.pro.hudongba.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.Toast;

import app.api.service.callback.ExtendedCallback;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.request2.SplashRequest;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.app.MainApplication;
import com.belnevex.pro.hudongba.common.DownloadManager;

import java.io.File;

/**
 * 启动页图片加载管理
 */
public class SplashLoader {
    private Context context;


    private String imageUrl = "";
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs SplashLoader. Message 10 downloads into the area-specific file using the current
     * areaId and imageUrl. Message 11 broadcasts failure unless a server reply already arrived.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    loadImage(AppStore.splashImageDir + areaId, imageUrl);
                    break;
                case 11:
                    if (!loadDone) {
                        sendLoadFailed();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private String version = "0";
    private boolean loadDone = false;
    private String openType = "";
    private String openTypeValue = "";
    private String endTime = "";
    private String areaId = "";


    public SplashLoader(Context ctx) {
        this.context = ctx;
    }

    public void start() {
        requestSplash();
    }

    private void requestSplash() {
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        // Sent as width x height in pixels, for example 1080x1920.
        String screenSize = dm.widthPixels + "x" + dm.heightPixels;

        SplashRequest request = new SplashRequest();
        request.setTimeout(3000);
        request.fetchSplash(screenSize, new ExtendedCallback() {
            @Override
            public void onMessage(String msg) {
                // areaId is still empty here unless an earlier onSubmit on this instance set it,
                // so the flag is stored under the bare key.
                LoginUtils.saveInt(context, "SPNewUtil.splash_version_type" + areaId, 0);
                loadDone = true;
                sendLoadFailed();
            }

            @Override
            public void onError(ResultErrorEntity error) {
                LoginUtils.saveInt(context, "SPNewUtil.splash_version_type" + areaId, 0);
                loadDone = true;
                sendLoadFailed();
            }

            @Override
            public void onSubmit(String code, String picVersion, String picUrl, String openTypeVal, String type, String time, String id) {
                loadDone = true;
                imageUrl = picUrl;
                version = picVersion;
                openType = type;
                openTypeValue = openTypeVal;
                endTime = time;
                areaId = CommonUtils.isNullOrEmpty(id) ? "" : id;
                CacheHelper.putString(context, "splash.area_id", areaId);
                CacheHelper.putString(context, "splash.open_type", openType);
                CacheHelper.putString(context, "splash.open_type_value", openTypeValue);
                LoginUtils.saveString(context, "SPNewUtil.splash_image_endtime" + areaId, endTime);
                String localVer = CacheHelper.getString(context, "splashImageVersion" + areaId, "0");
                double newVer = 0;
                double oldVer = 0;
                try {
                    // Versions are compared as doubles, so "1" and "1.0" count as equal. If
                    // version does not parse, both values stay 0 and count as equal. If only
                    // localVer fails, newVer keeps its value and oldVer stays 0.
                    newVer = Double.valueOf(version);
                    oldVer = Double.valueOf(localVer);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Example: server version 3 with cached version 2 and a non-empty URL sets type 1
                // and starts a download. An empty URL falls through to the failure branch.
                if (!CommonUtils.isNullOrEmpty(picUrl) && newVer != oldVer) {
                    LoginUtils.saveInt(context, "SPNewUtil.splash_version_type" + areaId, 1);//启动页和版本号不一致
                    handler.sendEmptyMessage(10);
                } else if (!CommonUtils.isNullOrEmpty(picUrl) && newVer == oldVer) {//版本号一致，直接显示旧图
                    File file = new File(AppStore.splashImageDir + areaId);
                    boolean done = CacheHelper.getBoolean(context, "splashImageDone" + areaId, false);
                    // The condition reduces to: the file exists and its download finished.
                    // Otherwise the image is fetched again.
                    if (file.exists() && (!file.exists() || done)) {  //判断文件存在并且已下载完成
                        LoginUtils.saveInt(context, "SPNewUtil.splash_version_type" + areaId, 0);
                        sendLoadSuccess();//直接显示启动页
                    } else {
                        LoginUtils.saveInt(context, "SPNewUtil.splash_version_type" + areaId, 1);
                        handler.sendEmptyMessage(10);
                    }
                } else {
                    LoginUtils.saveInt(context, "SPNewUtil.splash_version_type" + areaId, 0);
                    sendLoadFailed();
                }
                // The server version is cached even when its download has only just started. On
                // the next launch, the equal-version branch therefore relies on splashImageDone to
                // catch an unfinished download.
                CacheHelper.putString(context, "splashImageVersion" + areaId, version);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 下载启动页图片
     */
    private void loadImage(String path, String url) {
        // Without an SD card, failure is broadcast and a toast is shown; no download starts.
        if (!FileUtil.isSdCardAvailable()) {
            sendLoadFailed();
            CommonUtils.showToast(context, R.string.sdcard_fail, Toast.LENGTH_SHORT);
            return;
        }
        // path goes to SplashImageLoader's first constructor argument and is stored in its field
        // url. The network address goes to execute and arrives as params[0].
        new SplashImageLoader(path, areaId).execute(url);
    }

    private static class SplashImageLoader extends AsyncTask<String, Void, String> {
        private String url;
        private String areaId;

        private SplashImageLoader(String url, String areaId) {
            this.url = url;
            this.areaId = areaId;
        }

        @Override
        protected String doInBackground(String... params) {
            String imageUrl = params[0];
            DownloadManager downloadManager = DownloadManager.getInstance();
            downloadManager.setTimeout(100000);
            downloadManager.setListener(new DownloadManager.DownloadListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(long soFarBytes, long totalBytes) {

                }

                @Override
                public void onFinish(long soFarBytes, long totalBytes, String filePath) {
                    // The done flag is keyed by the areaId captured at construction, matching the
                    // file path and the check in onSubmit.
                    CacheHelper.putBoolean(MainApplication.appContext, "splashImageDone" + areaId, true);
                    Intent intent = new Intent();
                    intent.setAction("com.belnevex.pro.hudongba.splashactivity_loadimage.success");
                    MainApplication.appContext.sendBroadcast(intent);
                }

                @Override
                public void onError(String value) {
                    CacheHelper.putBoolean(MainApplication.appContext, "splashImageDone" + areaId, false);
                    MainApplication.appContext.sendBroadcast(new Intent("com.belnevex.pro.hudongba.splashactivity_loadimage.failed"));
                }
            });
            // The network address is the first argument and the local file path the second.
            downloadManager.downloadFile(imageUrl, url);
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * 发送启动页图片加载失败广播
     */
    private void sendLoadFailed() {
        context.sendBroadcast(new Intent("com.belnevex.pro.hudongba.splashactivity_loadimage.failed"));
    }

    private void sendLoadSuccess() {
        Intent intent = new Intent();
        intent.setAction("com.belnevex.pro.hudongba.splashactivity_loadimage.success");
        context.sendBroadcast(intent);
    }
}
