/*
 * Drives a single android.hardware.Camera for barcode scanning. openDriver opens the camera, picks
 * a preview size close to the screen and turns the on-screen display 90 degrees; startPreview and
 * stopPreview toggle the preview, and closeDriver releases the camera. Callers ask for one preview
 * frame or one autofocus at a time by passing a Handler and a message code, and the one-shot
 * callbacks post a single message to that handler, then clear it. The scan frame is computed on
 * screen, scaled into the portrait-rotated preview frame, and used by buildLuminanceSource to crop
 * frames. Both rectangles are cached until their inputs change.
 */
package com.belnevex.pro.hudongba.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的相机管理：打开/关闭摄像头、开始/停止预览、取一帧预览数据、自动对焦、闪光灯，
 * 以及扫描框在屏幕和预览帧中的位置。预览以竖屏显示（旋转90度）。
 */
public class CameraManager {

    private final Context context;
    private Camera camera;
    /**
     * Makes startPreview and stopPreview no-ops when the preview is already in that state, and
     * gates frame and focus requests.
     */
    private boolean previewing;
    /** 扫描框大小（像素），由 setManualFramingRect 设置 */
    private int frameWidth, frameHeight;
    /**
     * Cached screen rectangle; null means it is recomputed on the next getFramingRect.
     */
    private Rect framingRect;
    private Rect framingRectInPreview;
    /** 相机预览尺寸（横屏方向：x 为长边） */
    private Point cameraResolution;

    /**
     * Set by requestPreviewFrame, then consumed and cleared by the callback; stopPreview also
     * clears it, so no frame is posted after the preview stops.
     */
    private Handler previewHandler;
    private int previewMessage;
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Reads the fields once into locals, so the null check and the send use the same
            // values.
            Handler handler = previewHandler;
            Point resolution = cameraResolution;
            if (handler != null && resolution != null) {
                // arg1 and arg2 carry the landscape preview width and height; the receiver must
                // rotate the data itself.
                handler.obtainMessage(previewMessage, resolution.x, resolution.y, data).sendToTarget();
                // Clearing the handler keeps each request to one message; a frame that arrives
                // without a new request posts nothing.
                previewHandler = null;
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Handler handler = autoFocusHandler;
            if (handler != null) {
                // 每1.5秒对焦一次
                handler.sendMessageDelayed(handler.obtainMessage(autoFocusMessage, success), 1500L);
                autoFocusHandler = null;
            }
        }
    };

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * 设置扫描框大小（dp），扫描框放在界面扫描边框（223dp）的中央
     */
    public synchronized void setManualFramingRect(int width, int height) {
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding, e.g. 200 dp at density 3.0 gives 600.5, truncated
        // to 600.
        frameWidth = (int) (width * density + 0.5f);
        frameHeight = (int) (height * density + 0.5f);
        // Both caches depend on the frame size, so they are dropped and rebuilt on the next call.
        framingRect = null;
        framingRectInPreview = null;
    }

    /**
     * 打开摄像头并把预览输出到 holder；没有可用的摄像头时抛出 IOException
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() opens the first back-facing camera and returns null if there is none;
            // that case becomes an IOException.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("camera not available");
            }
        }
        camera.setPreviewDisplay(holder);
        Camera.Parameters parameters = camera.getParameters();
        Point screen = screenSize();
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            // 选与屏幕（横向）最接近的预览尺寸
            long bestDiff = Long.MAX_VALUE;
            for (Camera.Size size : sizes) {
                // Distance is the sum of absolute differences from the landscape screen size. On a
                // 1080x1920 screen, 1920x1080 scores 0 and 1280x720 scores 640+360=1000. The
                // strict < keeps the first size on ties.
                long diff = Math.abs(size.width - Math.max(screen.x, screen.y)) + Math.abs(size.height - Math.min(screen.x, screen.y));
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
        }
        // Reads the size back from the camera; if none is reported, the screen size swapped to
        // landscape is used instead.
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        cameraResolution = previewSize == null ? new Point(screen.y, screen.x) : new Point(previewSize.width, previewSize.height);
        // This turns only the on-screen preview; delivered frames stay landscape, which is why the
        // decoder rotates them.
        camera.setDisplayOrientation(90);
        // The preview size may have changed, so the scaled rectangle must be recomputed.
        framingRectInPreview = null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // Stopping first clears the pending callbacks and handlers before the camera is
            // released.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Cancels any pending one-shot frame request, so it cannot fire after the stop.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    /**
     * 取下一帧预览数据，以 message 发给 handler（arg1=宽，arg2=高，obj=数据）
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public synchronized void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = message;
            try {
                // Devices without autofocus throw here. Clearing the handler then means no focus
                // message is ever posted, which ends the periodic focus loop.
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                // 不支持自动对焦的设备
                autoFocusHandler = null;
            }
        }
    }

    /**
     * 扫描框在屏幕上的位置
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            Point screen = screenSize();
            float density = context.getResources().getDisplayMetrics().density;
            int border = (int) (223 * density + 0.5f);
            // By default the frame is 3/5 of the screen width and square. On a 1080x1920 screen at
            // density 3, the border is 669 and width 648, giving left 216 and top
            // (1251/4)+(21/2)=312+10=322, so the rect is (216,322,864,970).
            int width = frameWidth > 0 ? frameWidth : screen.x * 3 / 5;
            int height = frameHeight > 0 ? frameHeight : width;
            int left = (screen.x - width) / 2;
            int top = (screen.y - border) / 4 + (border - height) / 2;
            framingRect = new Rect(left, top, left + width, top + height);
        }
        return framingRect;
    }

    /**
     * 扫描框在（转成竖屏的）预览帧中的位置
     */
    public synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect frame = getFramingRect();
            Point screen = screenSize();
            // Returns null without caching, so a later call can succeed; buildLuminanceSource then
            // uses the whole frame.
            if (cameraResolution == null || screen.x == 0 || screen.y == 0) {
                return null;
            }
            Rect rect = new Rect(frame);
            // In the portrait-rotated frame, screen x maps onto the preview's short side
            // (cameraResolution.y) and screen y onto its long side (x). With a 1920x1080 preview
            // on a 1080x1920 screen the rect stays (216,322,864,970).
            rect.left = rect.left * cameraResolution.y / screen.x;
            rect.right = rect.right * cameraResolution.y / screen.x;
            rect.top = rect.top * cameraResolution.x / screen.y;
            rect.bottom = rect.bottom * cameraResolution.x / screen.y;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * 用扫描框截取（已转成竖屏的）预览数据
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        // width and height here are portrait dimensions. Clamping keeps the crop inside
        // width×height, as PlanarYUVLuminanceSource requires.
        int left = Math.max(0, rect.left);
        int top = Math.max(0, rect.top);
        int w = Math.min(rect.width(), width - left);
        int h = Math.min(rect.height(), height - top);
        return new PlanarYUVLuminanceSource(data, width, height, left, top, w, h, false);
    }

    public synchronized boolean isLightOn() {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Only torch mode counts as on; any other flash mode reports false.
        return Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
    }

    public synchronized void openLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public synchronized void closeLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // Does nothing when the device lacks the requested mode, including when it reports no
        // flash modes at all.
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    private Point screenSize() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }
}
