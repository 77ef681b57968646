/*
 * Wraps the WeChat open SDK for login, payment and sharing. registerWxApi must run first: it
 * creates the IWXAPI held in api and keeps the application context, and every method that sends a
 * request dereferences api. Login and share requests check that WeChat is installed, and the
 * timeline and image shares also check the supported API level. Webpage shares fetch their preview
 * image on a new thread and shrink it to a 150×150 thumbnail before sending.
 */
package com.belnevex.pro.hudongba.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class WeChatShareUtil {

    // 支持分享到朋友圈的最低微信版本
    private static final int TIMELINE_SUPPORTED_VERSION = 553779201;

    /**
     * Set in registerWxApi from the given context and used only for the toast in sendLoginRequest.
     */
    private Context appContext;

    private IWXAPI api;

    public IWXAPI registerWxApi(Context context) {
        // 通过WXAPIFactory工厂获取IWXApI的示例
        appContext = context.getApplicationContext();
        api = WXAPIFactory.createWXAPI(context, "", true);
        // 将应用的appid注册到微信
        api.registerApp("");
        return api;
    }

    /**
     * Throws a NullPointerException if registerWxApi has not been called, as do the other methods
     * that use api.
     */
    public boolean isWxInstalled() {
        return api.isWXAppInstalled();
    }

    // 发起登录请求
    public void sendLoginRequest() {
        if (api.isWXAppInstalled()) {
            // 发送授权登录信息到微信
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "hudongba_pro";
            // WXEntryActivity把这次回调当作登录而不是分享
            AppStore.wxLoginPending = true;
            api.sendReq(req);
        } else {
            // The pending flag is cleared when WeChat is missing, so a true value left from an
            // earlier attempt is reset.
            AppStore.wxLoginPending = false;
            ToastUtils.showToast(appContext, "");
        }

    }


    public void sendPayRequest(String appid, String sign, String partnerid, String prepayId, String packageValue,
                               String noncestr, String timestamp) {

        // Values are copied unchanged into the PayReq. Unlike login and sharing, no installed-app
        // check runs before sending.
        PayReq payReq = new PayReq();

        payReq.appId = appid;
        payReq.partnerId = partnerid;
        payReq.prepayId = prepayId;
        payReq.nonceStr = noncestr;
        payReq.timeStamp = timestamp;
        payReq.packageValue = packageValue;
        payReq.sign = sign;
        api.sendReq(payReq);

    }

    public void shareWebpage(final Activity activity, final String title, final String text, final String webUrl, final String imageUrl) {
        if (api.isWXAppInstalled()) {
            new Thread(new Runnable() {
                // Preallocated 32 KiB buffer. If fetching or decoding the image fails, this buffer
                // is sent as thumbData unchanged.
                byte[] imgData = new byte[32 * 1024];

                @Override
                public void run() {
                    try {
                        // A URL starting with http selects JPEG at quality 80, and any other URL
                        // gives PNG.
                        final boolean imgIsJpeg = imageUrl.startsWith("http");

                        // initialize a WXWebpageObject, pass in a web address
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = webUrl;
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = title;
                        msg.description = text;

                        // The query string asks the image host for a 320×320 fill-cropped JPEG,
                        // which compressThumbnail then scales to 150×150. A failure here,
                        // including a null bitmap from decodeStream, is caught, so the share is
                        // still sent with the fallback buffer.
                        try (InputStream in = new URL(imageUrl + "?x-oss-process=image/resize,m_fill,w_320,h_320,limit_0/auto-orient,0/sharpen,100/format,jpg").openStream()) {
                            Bitmap bmp = BitmapFactory.decodeStream(in);
                            imgData = compressThumbnail(bmp, imgIsJpeg);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        msg.thumbData = imgData;
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The transaction id is "hudongba" followed by the current milliseconds,
                        // so each request gets its own id.
                        req.transaction = buildTransaction("hudongba");
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        api.sendReq(req);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            ToastUtils.showToast(activity, "");
        }

    }

    public void shareWebpageToTimeline(final Activity activity, final String title, final String contentText, final String webUrl, final String imageUrl) {
        if (api.isWXAppInstalled()) {
            int wxSdkVersion = api.getWXAppSupportAPI();
            // An older WeChat gets a toast instead of a share. The description is left empty for
            // timeline posts.
            if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
                new Thread(new Runnable() {
                    byte[] imgData = new byte[32 * 1024];

                    @Override
                    public void run() {
                        try {
                            boolean imgIsJpeg = imageUrl.startsWith("http");

                            // initialize a WXWebpageObject, pass in a web address
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = webUrl;
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = title;
                            msg.description = "";

                            try (InputStream in = new URL(imageUrl + "?x-oss-process=image/resize,m_fill,w_320,h_320,limit_0/auto-orient,0/sharpen,100/format,jpg").openStream()) {
                                Bitmap bmp = BitmapFactory.decodeStream(in);
                                imgData = compressThumbnail(bmp, imgIsJpeg);

                            } catch (Exception e) {
                            }

                            // Image errors above are swallowed without logging, so a failed
                            // thumbnail leaves the 32 KiB buffer in thumbData.
                            msg.thumbData = imgData;
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = buildTransaction("hudongba");
                            req.message = msg;
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            api.sendReq(req);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            } else {
                ToastUtils.showToast(activity, "当前微信版本不支持分享到微信朋友圈");
            }
        } else {
            ToastUtils.showToast(activity, "");
        }
    }

    public void shareImage(Activity activity, Bitmap bitmap, int isTimeline) {
        if (api.isWXAppInstalled()) {
            int wxSdkVersion = api.getWXAppSupportAPI();
             // The version check applies here even when isTimeline is 0, which sends to a chat
             // session. Any other value sends to the timeline.
             if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
                WXImageObject imageObject = new WXImageObject(bitmap);
                WXMediaMessage mediaMessage = new WXMediaMessage();
                mediaMessage.mediaObject = imageObject;
                Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                // The caller's bitmap is recycled right after being wrapped and scaled, so the
                // caller must not draw or reuse it afterwards.
                bitmap.recycle();
                SendMessageToWX.Req req_img = new SendMessageToWX.Req();
                req_img.transaction = buildTransaction("hudongba");
                req_img.message = mediaMessage;
                if (isTimeline == 0) {
                    req_img.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req_img.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                api.sendReq(req_img);
            } else {
                ToastUtils.showToast(activity, "当前微信版本不支持分享到微信朋友圈");
            }
        } else {
            ToastUtils.showToast(activity, "");
        }
    }


    private String buildTransaction(final String type) {
        // For example, type "hudongba" at 1000 ms gives "hudongba1000", and a null type gives the
        // digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Scales to exactly 150×150 whatever the source aspect ratio. The source is recycled here and
     * the scaled copy inside compressBitmap, so neither bitmap is usable afterwards.
     */
    private byte[] compressThumbnail(Bitmap bitmap, boolean isJpeg) {

        // 缩放后压缩图片
        Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        bitmap.recycle();
        return compressBitmap(bmp, true, isJpeg);
    }


    /**
     * JPEG uses quality 80, while PNG is lossless and ignores its quality of 100. With needRecycle
     * true the bitmap is recycled after compression, so callers passing true must not reuse it.
     */
    public static byte[] compressBitmap(Bitmap bitmap, boolean needRecycle, boolean isJpeg) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (isJpeg) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
        } else {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        if (needRecycle) {
            bitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect on data already copied out, so result
            // stays valid.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
