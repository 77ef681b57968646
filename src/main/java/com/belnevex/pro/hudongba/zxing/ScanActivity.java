/*
 * Runs a QR scanning screen that reads codes from the live camera preview or from a photo picked
 * from the album. It verifies the scanned text with the server and opens a write-off screen chosen
 * by the reply. onCreate builds the camera manager and views, and onResume prepares the preview
 * surface. Once the surface exists, initCameraSurface opens the camera and creates the
 * CaptureActivityHandler, and onPause quits that handler and closes the camera. The camera and
 * album paths both end in handleDecodeResult, and each server reply calls restartPreview so
 * scanning continues. The hasSurface, handler and lightOn fields carry state across these
 * lifecycle calls.
 */
package com.belnevex.pro.hudongba.zxing;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.api.service.callback.GenericCallback;
import app.api.service.request2.ScanVerifyRequest;
import app.api.service.entity.ResultErrorEntity;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.mymarketing.LucyDrawWriteOffDetailActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.WriteOffActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.WriteOffDetailActivity;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.AnalyticsUtil;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.utils.photopicker.PhotoPicker;
import com.belnevex.pro.hudongba.view.image.ImageLoader;
import com.belnevex.pro.hudongba.zxing.camera.CameraManager;
import com.belnevex.pro.hudongba.zxing.decoding.CaptureActivityHandler;
import com.belnevex.pro.hudongba.zxing.decoding.InactivityTimer;
import com.belnevex.pro.hudongba.zxing.view.ViewfinderViewNew;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫一扫入口
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

	private static final String TAG = ScanActivity.class.getSimpleName();

	private CameraManager cameraManager;

	private ViewfinderViewNew viewfinderView;
	/**
	 * True while the preview surface exists. It is set in surfaceCreated and cleared in
	 * surfaceDestroyed, and initCameraPreview reads it to decide whether to open the camera now or
	 * wait for the callback.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	/**
	 * Created once the camera opens and dropped in onPause; while it is null, restartPreview does
	 * nothing.
	 */
	private CaptureActivityHandler handler;

	Animation scanLineAnimation;
	private ImageView scanLine;
    private RelativeLayout captureLayout;
    private ImageView lightButton;

	private ImageView frameBorder;
	/**
     * 从哪里进入该界面 tabHome-首页扫描 ，tabMe-tabMe扫描
     */
	private String fromSource = "", permissionState = "0";

	private Context context;

	/**
	 * 是否需要加载 Layout
	 */
	private boolean layoutPending = true;
	private View rootView;

	/**
	 * tab首页扫描   0
	 */
	private int scanMode = 0;
    /**
     * 输入号码
     */
    private TextView otherEntryView;
    /**
     * 图片选择器
     */
	private PhotoPicker imagePicker;
    /**
     * 是否开启闪光灯
     */
	private boolean lightOn = false;
    /**
     * 登录相关广播接收
     */
	private LoginReceiver loginReceiver;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Inflating the layout before setContentView lets initCamera find the viewfinder in
        // rootView before the layout is attached to the window.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_scan, null);
		initCamera();
        setContentView(rootView);

		if (getIntent() != null) {
			fromSource = getIntent().getStringExtra("from");
		}

		context = this;

		initViews();

        initImagePicker();

        //广播注册
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.belnevex.pro.hudongba.login.success");
        intentFilter.addAction("com.belnevex.pro.hudongba.login.out");
        loginReceiver = new LoginReceiver();
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        this.registerReceiver(loginReceiver, intentFilter);

        enterWithAnim();
	}

	private void initCamera() {
		try {
			cameraManager = new CameraManager(this);
            cameraManager.setManualFramingRect(215, 215);

			viewfinderView = (ViewfinderViewNew) rootView.findViewById(R.id.viewfinder_view);
			//给viewfinder_view设置cameramanager
			viewfinderView.setCameraManager(cameraManager);
            hasSurface = false;
			inactivityTimer = new InactivityTimer(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 检测相机权限是否足够控制相机
     */
    private void checkCameraPermission () {
        // Request code 101 is the one onRequestPermissionsResult matches. When the permission is
        // already held, the capture layer is simply shown, and the tabMe source also resets
        // permissionState to "0".
        if (CommonUtils.hasPermissions(ScanActivity.this,
                new String[]{Manifest.permission.CAMERA})) {
            if (fromSource.equals("tabMe")) {
                captureLayout.setVisibility(View.VISIBLE);
                permissionState = "0";
            } else {
                captureLayout.setVisibility(View.VISIBLE);
            }
        } else {
            CommonUtils.requestPermissions(ScanActivity.this, 101, new String[]{Manifest.permission.CAMERA});
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker gets every result first so that its own permission requests are handled; only
        // code 101 is treated as the camera request here.
        if (imagePicker != null) {
            imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (requestCode == 101 && grantResults.length > 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (fromSource.equals("tabMe")) {
                    captureLayout.setVisibility(View.VISIBLE);
                    permissionState = "0";
                }
            } else {
                // On denial the capture layer is still shown. The tabMe source records
                // permissionState "1" before the dialog explains where to enable the camera.
                if (fromSource.equals("tabMe")) {
                    captureLayout.setVisibility(View.VISIBLE);
                    permissionState = "1";
                    DialogUtil.showOneButtonDialog(ScanActivity.this,
                            "相机权限被禁用,无法扫码验票\n你可以在(设置->应用管理->互动吧Pro->权限管理)中配置权限",
                            "提示",
                            "我知道了", null);
                } else {
                    captureLayout.setVisibility(View.VISIBLE);
                    DialogUtil.showOneButtonDialog(ScanActivity.this,
                            "相机权限被禁用,无法扫一扫\n你可以在(设置->应用管理->互动吧Pro->权限管理)中配置权限",
                            "提示",
                            "我知道了", new View.OnClickListener(){

                                @Override
                                public void onClick(View v) {
                                }
                            });
                }
            }
        }
    }

    private void initViews () {

		initTitleBar("", "核销", "相册");
		View back = findViewById(R.id.layout_title_bar_back);
		View skip = findViewById(R.id.btn_title_bar_skip);
		back.setOnClickListener(this);
		skip.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);

		// 状态栏占位视图
		final View view_status = findViewById(R.id.view_status);
		// This runs after the first layout pass, which comes after initViews has assigned
		// captureLayout, so captureLayout is already set when checkCameraPermission uses it.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The listener is removed at once so that this body runs a single time.
						rootView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						// When the measured root height equals the screen height, the content
						// extends under the status bar, so the spacer view takes the status bar's
						// height.
						int heightDiff = rootView.getMeasuredHeight();
						int viewHeight = CommonUtils.getScreenSize()[1];
						// 根视图与屏幕等高时，占位视图高度设为状态栏高度
						if (heightDiff == viewHeight) {
							ViewGroup.LayoutParams params = view_status.getLayoutParams();
							params.height = CommonUtils
									.getStatusBarHeight(ScanActivity.this);
							view_status.setLayoutParams(params);
						}
                        checkCameraPermission ();
					}
				});
        //捕集层
        captureLayout = (RelativeLayout) findViewById(R.id.fl_capture);
        //闪光灯
        lightButton = (ImageView) findViewById(R.id.iv_light);
        lightButton.setOnClickListener(this);

		frameBorder = (ImageView) findViewById(R.id.iv_capture_frame_border_rim);
		scanLine = (ImageView) findViewById(R.id.iv_capture_line);

		if (fromSource.equals("tabHome")) scanMode = 0;

		otherEntryView = (TextView) findViewById(R.id.jeep_to_other);
		otherEntryView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_title_bar_back://返回
                finishWithAnim();
                break;
            case R.id.btn_title_bar_skip://相册
                // 102 is the picker's request code. The result returns through onActivityResult
                // and then onPhotosResult.
                imagePicker.show(null, null, 1, true, false, null);
                break;
            case R.id.iv_light://闪光灯
                if (null == cameraManager) return;
                AnalyticsUtil.recordEvent("home_clear_light");
                // The manager's own state decides the toggle. lightOn mirrors it so that
                // initCameraSurface can turn the light back on after the camera is reopened.
                if (!cameraManager.isLightOn()) {
                    lightOn = true;
                    cameraManager.openLight();
                    lightButton.setImageResource(R.drawable.icon_light_open);
                } else {
                    lightOn = false;
                    cameraManager.closeLight();
                    lightButton.setImageResource(R.drawable.icon_light_close);
                }
                break;
            case R.id.jeep_to_other://核销码
                IntentUtils.startActivity(this, RedeemCodeActivity.class);
                break;
        }
    }

    /**
     * 初始化图片选择器
     */
    private void initImagePicker () {

        imagePicker = new PhotoPicker(this);
        imagePicker.setCrop(false);
        imagePicker.setCallback(new PhotoPicker.PhotoPickerCallback() {
            @Override
            public void onStart() {
                // showLoading here is matched by dismissLoading on every ending path below: an
                // empty result, a load failure and the end of decoding.
                showLoading(false);
            }

            @Override
            public void onPhotosResult(ArrayList<String> path, String source) {
                // A null or empty list ends with the failure toast; otherwise only the first path
                // is decoded.
                if (path == null || path.size() <= 0) {
                    dismissLoading();
                    showToast("二维码解析失败", Toast.LENGTH_LONG);
                    return;
                }

                ImageLoader.loadBitmap(ScanActivity.this, path.get(0), new SimpleTarget<Bitmap>() {
                    @SuppressLint("StaticFieldLeak")
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Decoding runs in doInBackground, off the main thread. onPostExecute then
                        // returns to the main thread to dismiss loading and either pass the result
                        // to handleDecodeResult or show the failure toast when decodeQrCode gave
                        // null.
                        new AsyncTask<Void, Void, Result>() {
                            @Override
                            protected Result doInBackground(Void... params) {
                                return decodeInBackground();
                            }

                            @Override
                            protected void onPostExecute(Result result) {
                                handleResult(result);
                            }

                            protected Result decodeInBackground(Void... e) {
                                return decodeQrCode(bitmap);
                            }

                            protected void handleResult(Result result) {
                                dismissLoading();
                                if (result == null) {
                                    showToast("二维码解析失败", Toast.LENGTH_LONG);
                                } else {
                                    // An album photo has no barcode image, so null is passed as
                                    // the second argument.
                                    handleDecodeResult(result, null);
                                }
                            }

                        }.execute();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        dismissLoading();
                        showToast("二维码解析失败", Toast.LENGTH_LONG);
                    }
                });
            }

            @Override
            public void onPhotoResult(String list, String source) {

            }

        });
    }

	/**
	 * 根据屏幕尺寸摆放扫描框边框，并启动扫描线动画
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
        // This returns early only once layoutPending is false; otherwise the frame border is
        // repositioned on each focus change.
        if (!layoutPending) return;
		int[] surface_view_location = new int[2];
		viewfinderView.getLocationInWindow(surface_view_location);
		int screenWidth = CommonUtils.getScreenSize()[0];
		int screenHeight = CommonUtils.getScreenSize()[1];

        //扫描框外的边框大小
        ViewGroup.MarginLayoutParams viewLayoutParams = new ViewGroup.MarginLayoutParams(frameBorder.getLayoutParams());
        // The 223dp border is centered horizontally and placed a quarter of the leftover height
        // from the top. On a 1080x1920 screen where 223dp is 669px, the margins are (1080-669)/2 =
        // 205 and (1920-669)/4 = 312.
        viewLayoutParams.setMargins((screenWidth - CommonUtils.dpToPx(this, 223.0))/2,
                (screenHeight - CommonUtils.dpToPx(this, 223.0))/4,
                0, 0);
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(viewLayoutParams);
        frameBorder.setLayoutParams(imageLayoutParams);

		scanLine.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						scanLine.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						int viewHeight = scanLine.getMeasuredHeight();
				        //限定扫描线移动的距离
						int scanLineTop = (screenHeight - CommonUtils.dpToPx(ScanActivity.this, 223.0))/4 + CommonUtils.dpToPx(ScanActivity.this, 4.0);
						int scanLineLeft = 0;
						int scanLineRight = 0;
						int scanLineBottom = (screenHeight - CommonUtils.dpToPx(ScanActivity.this, 223.0))/4 + CommonUtils.dpToPx(ScanActivity.this, 223.0)
								- viewHeight - CommonUtils.dpToPx(ScanActivity.this, 4.0);
						// 扫描线上下移动
						scanLineAnimation = new TranslateAnimation(scanLineLeft, scanLineRight, scanLineTop, scanLineBottom);
                        scanLineAnimation.setDuration(3000);
                        scanLineAnimation.setRepeatCount(Animation.INFINITE);
                        scanLine.setAnimation(scanLineAnimation);
                        scanLineAnimation.startNow();
					}
				});
	}

    @Override
    protected void onRestart() {
        super.onRestart();

        // The check runs again on restart, so a permission granted in the system settings while
        // the screen was away shows the capture layer.
        checkCameraPermission();
    }

    @Override
	protected void onResume() {
		super.onResume();

		try {
			// Preview setup runs only while layoutPending is true; any exception from it is
			// printed and the screen stays open.
			if (layoutPending) {
				initCameraPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private SurfaceView previewView;

	private void initCameraPreview() {
		previewView = (SurfaceView) rootView.findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = previewView.getHolder();
		if (hasSurface) {//已有surface时直接初始化相机，否则添加callback，在surfaceCreated中初始化相机
			initCameraSurface(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// These null formats and character set are handed to the CaptureActivityHandler when
		// initCameraSurface builds it.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep is turned off in silent or vibrate ringer mode, while vibration stays on either
		// way.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepPlayer();
		vibrate = true;
		
	}

	private void initBeepPlayer() {
		// Because of the null check on mediaPlayer, the player is built only once and reused
		// across resumes.
		if (playBeep && mediaPlayer == null) {
			// 在音乐流上播放提示音
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepCompletionListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.1f, 0.1f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// On failure the player is dropped, so playBeepAndVibrate skips the sound.
				mediaPlayer = null;
			}
		}
	}

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// Quitting and nulling the handler makes initCameraSurface create a fresh one when the
			// camera is reopened. The handler is stopped before the camera driver closes.
			handler.quitSynchronously();
			handler = null;
		}
		if(null != cameraManager) cameraManager.closeDriver();
	}

	@Override
	protected void onDestroy() {
        this.unregisterReceiver(loginReceiver);
		if (null != inactivityTimer) {
			inactivityTimer.shutdown();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		super.onDestroy();
	}


	public void handleDecodeResult(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();

		String resultString;
		
		//返回的文本内容
		resultString = result.getText().trim();

		// Text that is empty after trimming is rejected with a beep, a vibration and a toast, and
		// then scanning resumes. Any other text goes to the server, with no beep.
		if (CommonUtils.isNullOrEmpty(resultString)) {
			playBeepAndVibrate();
			showToast("无法识别", Toast.LENGTH_SHORT);
			restartPreview();
		} else {

            queryWriteOff(resultString);

		}
	}

    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds the player so that the next start plays the beep from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * 根据获取的二维码内容，查询抽奖核销业务活动内容，并且跳转到核销界面
     */
    private void queryWriteOff (String str) {

        ScanVerifyRequest request = new ScanVerifyRequest();
        // The first argument is always "1" here, and the scanned text is the second.
        request.send("1", str, new GenericCallback() {
            @Override
            public void onSuccess(Object data) {
                // Casts the reply to String and forwards it to the overload below. The super call
                // there reaches GenericCallback's own onSuccess(Object), not this override, so
                // there is no loop.
                onSuccess((String) data);
            }

            public void onSuccess(String data) {
                super.onSuccess((Object) data);
                LogUtils.log(TAG, "onComplete" + data);
                Bundle bundle = new Bundle();
                bundle.putString("entity",data);
                try {
                    // The raw reply is passed on as the "entity" extra. promotionType "3" opens
                    // LucyDrawWriteOffDetailActivity and any other value opens
                    // WriteOffDetailActivity. A reply without promotionType throws a
                    // JSONException, which is printed, and no screen opens.
                    final JSONObject detailJson = new JSONObject(data);
                    final String promotionType = detailJson.getString("promotionType");
                    if(promotionType.equals("3")) {
                        IntentUtils.startActivityWithBundle(ScanActivity.this, LucyDrawWriteOffDetailActivity.class, bundle);
                    } else {
                        IntentUtils.startActivityWithBundle(ScanActivity.this, WriteOffDetailActivity.class, bundle);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs whether or not the JSON parsed, so the camera resumes scanning in both
                // cases.
                restartPreview();
            }

            @Override
            public void onComplete() {
                LogUtils.log(TAG, "onBeginConnect");
            }

            @Override
            public void onError(ResultErrorEntity errorEntity) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(errorEntity));
                Bundle bundle = new Bundle();
                // The server's errorDescribe is shown through WriteOffActivity as its "msg" extra.
                bundle.putString("msg",errorEntity.errorDescribe);
                IntentUtils.startActivityWithBundle(ScanActivity.this,WriteOffActivity.class, bundle);
                restartPreview();
            }

            @Override
            public void onMessage(String message) {
                LogUtils.log(TAG, "onNetError" + message);
                // A network failure only shows a toast and resumes scanning; no screen opens.
                ToastUtils.showToast(ScanActivity.this, "网络异常，请稍后再试");

                restartPreview();
            }

        });
    }

	/**
	 * 解析图片，识别二维码
	 */
	public Result decodeQrCode(Bitmap bitmap) {
		try {
			if (null == bitmap) return null;

			// The ARGB pixels are copied row by row with a stride equal to the width, which is the
			// layout RGBLuminanceSource reads.
			int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()]; // 通过位图的大小创建像素点数组

			bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0,
					bitmap.getWidth(), bitmap.getHeight());
			RGBLuminanceSource source = new RGBLuminanceSource(
					bitmap.getWidth(), bitmap.getHeight(), pixels);
			BinaryBitmap bitmap1 = new BinaryBitmap(
					new HybridBinarizer(source));

			// Only QR codes are tried. When none is found or decoding fails, the exception is
			// printed and null is returned, the same as for a null bitmap.
			QRCodeReader reader = new QRCodeReader();//QR_CODE
			Result re = reader.decode(bitmap1);
			return re;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 重新开始预览
	 */
	private void restartPreview() {
		if (handler != null) {
			Message message = Message.obtain();
			message.what = R.id.restart_preview;
			// handleMessage is called directly, so the restart runs at once on the calling thread
			// instead of being queued on the handler's looper.
			handler.handleMessage(message);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
		// An activity result whose request and result codes are both 10011 is passed upward as
		// result 10011, and this screen finishes.
		if (requestCode == 10011
				&& resultCode == 10011) {
			setResult(10011, new Intent());
			finishWithAnim();
		}
	}

	@SuppressLint("HandlerLeak")
	private void initCameraSurface(SurfaceHolder surfaceHolder) {
		try {
			// If the camera cannot open, the method returns before any handler exists, which
			// leaves restartPreview with nothing to restart.
			cameraManager.openDriver(surfaceHolder);
		} catch (Exception e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet, cameraManager);
		}

		// Restores the flash if the user had turned it on before the camera was last closed.
		if (lightOn && !cameraManager.isLightOn()) {
            cameraManager.openLight();
            lightButton.setImageResource(R.drawable.icon_light_open);
        }
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard opens the camera once per surface; surfaceDestroyed clears the flag so that a
		// new surface opens it again.
		if (!hasSurface) {
			hasSurface = true;
			initCameraSurface(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public ViewfinderViewNew initMonitoring() {

		return viewfinderView;
	}

	/**
	 * This may return null before the camera opens or after onPause.
	 */
	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
        //重新绘制扫描框
		viewfinderView.drawViewfinder();
		
	}

    @Override
    public void onBackPressed() {
        // Back presses go to onBackTitleAction instead of the default finish.
        onBackTitleAction();
    }

    /**
     * 登录相关操作的广播接收者
     */
    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction().equals("com.belnevex.pro.hudongba.login.success");
        }
    }

}
