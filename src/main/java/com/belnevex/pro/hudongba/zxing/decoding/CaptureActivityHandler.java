/*
 * Runs the scan loop as a Handler on the thread that creates it, while a private DecodeThread with
 * its own Looper decodes frames. The constructor starts the decode thread and the preview, then
 * requests the first frame and focus. CameraManager posts each frame to the decode thread, which
 * rotates, crops and decodes it and posts decode_succeeded or decode_failed back here. A failure
 * requests another frame; a success hands the result to the activity and pauses the loop until
 * restart_preview. quitSynchronously stops the preview, ends the decode Looper and drops any
 * pending results.
 */
package com.belnevex.pro.hudongba.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.zxing.ScanActivity;
import com.belnevex.pro.hudongba.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 扫码界面的消息处理：预览帧交给解码线程，解码成功把结果交给 ScanActivity.handleDecodeResult，
 * 失败则再取一帧；同时定时自动对焦。
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * PREVIEW means frame and focus requests are active. SUCCESS means a result was delivered, and
     * it is also the starting state so the first restart passes its guard. DONE is set on quit.
     */
    private enum State {PREVIEW, SUCCESS, DONE}

    private final ScanActivity activity;
    private final CameraManager cameraManager;
    private final DecodeThread decodeThread;
    private State state;

    public CaptureActivityHandler(ScanActivity activity, Vector<BarcodeFormat> decodeFormats,
                                  String characterSet, CameraManager cameraManager) {
        this.activity = activity;
        this.cameraManager = cameraManager;
        decodeThread = new DecodeThread(decodeFormats, characterSet);
        decodeThread.start();
        state = State.SUCCESS;
        // The preview must be running before restartPreviewAndDecode, because CameraManager
        // ignores frame and focus requests while not previewing.
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.auto_focus) {
            // 预览中才继续对焦
            if (state == State.PREVIEW) {
                // Each focus result re-requests focus only while in PREVIEW, so the loop stops
                // after a success or a quit.
                cameraManager.requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (message.what == R.id.restart_preview) {
            // Only takes effect from SUCCESS, so repeated restarts while already previewing are
            // ignored.
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            // Leaving PREVIEW stops both the frame loop and the focus loop until a restart.
            state = State.SUCCESS;
            activity.handleDecodeResult((Result) message.obj, null);
        } else if (message.what == R.id.decode_failed) {
            // 没有识别出来，再取一帧
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        // Stopping the preview first keeps new frames from being queued to the decode thread.
        cameraManager.stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {
            // Waits at most 500 ms; if the thread has not ended by then, quitting continues
            // anyway.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // 继续退出
        }
        // Drops results posted before the decode thread quit, so none reach the activity
        // afterwards.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            cameraManager.requestAutoFocus(this, R.id.auto_focus);
            activity.drawViewfinder();
        }
    }

    /**
     * 解码线程：在自己的 Looper 上解码预览帧
     */
    private final class DecodeThread extends Thread {

        private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        /**
         * Released once the handler exists; getHandler waits on it, so other threads do not get a
         * null handler unless interrupted.
         */
        private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
        private Handler handler;

        DecodeThread(Vector<BarcodeFormat> decodeFormats, String characterSet) {
            // 没有指定格式时只识别二维码（核销码）
            hints.put(DecodeHintType.POSSIBLE_FORMATS,
                    decodeFormats == null || decodeFormats.isEmpty() ? EnumSet.of(BarcodeFormat.QR_CODE) : EnumSet.copyOf(decodeFormats));
            if (characterSet != null) {
                hints.put(DecodeHintType.CHARACTER_SET, characterSet);
            }
        }

        Handler getHandler() {
            try {
                handlerInitLatch.await();
            } catch (InterruptedException e) {
                // 继续
            }
            return handler;
        }

        @Override
        public void run() {
            // Must come before the Handler is created so the handler binds to this thread's
            // Looper.
            Looper.prepare();
            final MultiFormatReader reader = new MultiFormatReader();
            reader.setHints(hints);
            handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == R.id.decode) {
                        decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
                    } else if (message.what == R.id.quit) {
                        // Ends Looper.loop, so run returns and the join in quitSynchronously can
                        // finish.
                        Looper.myLooper().quit();
                    }
                }
            };
            handlerInitLatch.countDown();
            Looper.loop();
        }

        private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
            Result result = null;
            // A null or short frame skips decoding and posts decode_failed, so the loop still asks
            // for another frame.
            if (data != null && data.length >= width * height) {
                // 预览帧是横屏的，转成竖屏再截取扫描框
                byte[] rotated = new byte[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Rotates the luminance plane 90 degrees clockwise: landscape pixel (x,y)
                        // moves to row x, column height-1-y of a frame that is height wide. With
                        // width 4 and height 3, pixel (0,0) lands at index 2.
                        rotated[x * height + height - y - 1] = data[x + y * width];
                    }
                }
                // Width and height are swapped because the rotated frame is height wide and width
                // tall.
                PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(rotated, height, width);
                try {
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (ReaderException e) {
                    // 本帧没有识别出来
                } finally {
                    // Resets the reader's state after each frame, whether or not decoding
                    // succeeded.
                    reader.reset();
                }
            }
            if (result != null) {
                Message.obtain(CaptureActivityHandler.this, R.id.decode_succeeded, result).sendToTarget();
            } else {
                Message.obtain(CaptureActivityHandler.this, R.id.decode_failed).sendToTarget();
            }
        }
    }
}
