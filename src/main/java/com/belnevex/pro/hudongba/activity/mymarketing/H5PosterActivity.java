/*
 * Builds a shareable poster in a ScrollView: a QR code for a share URL, encoded with the about_pro
 * logo, plus the share title and a cover image. The data come from a promotion fetched by the
 * "promotionId36" extra, or straight from share extras when that id is blank. To save or share,
 * the whole ScrollView is captured as a bitmap. It can then be saved to storage, after the storage
 * permissions are checked or requested, or sent to WeChat friends or moments through
 * WeChatShareUtil.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.request2.PromotionIdRequest;

import com.jaeger.library.StatusBarUtil;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.utils.FileUtil;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.StatisticsUtils;
import com.belnevex.pro.hudongba.utils.WeChatShareUtil;
import com.belnevex.pro.hudongba.view.image.ImageLoader;
import com.belnevex.pro.hudongba.zxing.QrCodeEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：生成微信海报宣传
 */
public class H5PosterActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = H5PosterActivity.class.getSimpleName();
	private LinearLayout titleBackLayout;
	private TextView saveButton;
	// 二维码图片
	private ImageView posterImage;
	private ScrollView scrollView;
	private TextView shareButton;
	
	private WeChatShareUtil shareHelper;
	/**
	 * Filled only by loadPosterData; on the extras path the values go straight to the views.
	 */
	private String shareUrl, shareTitle, shareDesc, shareImage;
	private TextView contentView;
	private ImageView shareImageView;
	// 分享图片
	private Bitmap posterBitmap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//状态栏颜色
		StatusBarUtil.setColor(this, getResources().getColor(R.color.theme_color_15), 0);
		//状态栏使用深色图标
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		setContentView(R.layout.activity_h5_poster);
		initMonitoring();
	}
	
	private void initMonitoring() {
		titleBackLayout = (LinearLayout) findViewById(R.id.layout_title_bar_back);
		titleBackLayout.setOnClickListener(this);
		saveButton = (TextView) findViewById(R.id.save_poster);
		saveButton.setOnClickListener(this);
		posterImage = (ImageView) findViewById(R.id.iv_qrcode_poster);
		scrollView = (ScrollView) findViewById(R.id.scroll);
		shareButton = (TextView) findViewById(R.id.share_button);
		shareButton.setOnClickListener(this);
		contentView = (TextView) findViewById(R.id.content);
		shareImageView = (ImageView) findViewById(R.id.iv_share);
		
		Bundle bundle = getIntent().getExtras();
		// Without extras nothing is loaded and the poster stays empty, but the WeChat helper is
		// still registered below.
		if (bundle != null) {
			String activityId = bundle.getString("promotionId36", "");
			// A non-blank promotion id takes priority; the share extras are read only when it is
			// blank or missing.
			if (CommonUtils.isNotBlank(activityId)) {
				loadPosterData(activityId);
			} else {
				String title = bundle.getString("shareTitle", "");
				bundle.getString("shareDesc", "");
				String url = bundle.getString("shareUrl", "");
				String imageUrl = bundle.getString("shareImage", "");
				Bitmap mLogo = BitmapFactory.decodeResource(getResources(), R.drawable.about_pro);
				// An empty URL draws no QR code, and a null encoder result leaves the image view
				// unchanged; the code is 200 by 200.
				if (!url.equals("")) {
					Bitmap mQrBitmap = QrCodeEncoder.encodeQrCode(url, 200, 200, mLogo);
					//把二维码图片设置到imageView中
					if (null != mQrBitmap) {
						posterImage.setImageBitmap(mQrBitmap);
					}
				}
				contentView.setText("\u3000 " + title);
				// The image path is prefixed with ApiConfig.emptyDefault, and face_default_liebiao
				// is passed as the placeholder.
				ImageLoader.loadUrlWithPlaceholder(this, ApiConfig.emptyDefault + imageUrl, R.drawable.face_default_liebiao,
						shareImageView);
			}
		}
		// Registered on every path so that both share buttons can use it.
		shareHelper = new WeChatShareUtil();
		shareHelper.registerWxApi(this);
	}
	
	/**
	 * Fetches the promotion and fills the same views as the extras path, also keeping the share
	 * fields. optString falls back to an empty string for missing keys, so a missing shareUrl just
	 * skips the QR code.
	 */
	private void loadPosterData(String activityId) {
		PromotionIdRequest request = new PromotionIdRequest();
		request.loadPromotion(activityId, new GenericCallback<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				LogUtils.log(TAG, "onComplete" + s);
				try {
					JSONObject jsonObject = new JSONObject(s);
					shareTitle = jsonObject.optString("shareTitle", "");
					shareUrl = jsonObject.optString("shareUrl", "");
					shareImage = jsonObject.optString("shareImage", "");
					shareDesc = jsonObject.optString("shareDesc", "");
					Bitmap mLogo = BitmapFactory.decodeResource(getResources(), R.drawable.about_pro);
					
					if (!shareUrl.equals("")) {
						Bitmap mQrBitmap = QrCodeEncoder.encodeQrCode(shareUrl, 200, 200, mLogo);
						//把二维码图片设置到imageView中
						if (null != mQrBitmap) {
							posterImage.setImageBitmap(mQrBitmap);
						}
					}
					
					contentView.setText("\u3000 " + shareTitle);
					ImageLoader.loadUrlWithPlaceholder(H5PosterActivity.this, ApiConfig.emptyDefault + shareImage,
							R.drawable.face_default_liebiao, shareImageView);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(ResultErrorEntity resultErrorEntity) {
				// Failures are only logged; the poster stays blank and the user sees no message.
				LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(resultErrorEntity));
				
			}
			
			@Override
			public void onMessage(String msg) {
				LogUtils.log(TAG, "onNetError" + msg);
			}
			
			@Override
			public void onComplete() {
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if (ClickUtils.isRepeatClick(500L)) {
			return;
		}
		switch (v.getId()) {
			case R.id.layout_title_bar_back:
				// Back closes the screen with the base class's animation.
				finishWithAnim();
				break;
			case R.id.save_poster:
				StatisticsUtils.trackEvent("marketing_share_poster_save");
				savePoster();
				break;
			case R.id.share_button:
				// The share dialog gets two listeners: the first shares to WeChat friends with
				// scene 0, the second to moments with scene 1, and each dismisses the dialog
				// before capturing.
				int layoutId = R.layout.share_layout;
				View.OnClickListener shareListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtil2.dismissDialog();
						//微信好友
						StatisticsUtils.trackEvent("marketing_share_poster_wechat");
						// Captured at tap time so the bitmap shows whatever QR code and image have
						// loaded by then; a null capture shares nothing.
						posterBitmap = FileUtil.getBitmapByView(scrollView);
						if (null != posterBitmap) {
							shareHelper.shareImage(H5PosterActivity.this, posterBitmap, 0);
						}
					}
				};
				View.OnClickListener moreShareListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtil2.dismissDialog();
						//微信朋友圈
						StatisticsUtils.trackEvent("marketing_share_poster_friend");
						posterBitmap = FileUtil.getBitmapByView(scrollView);
						if (null != posterBitmap) {
							shareHelper.shareImage(H5PosterActivity.this, posterBitmap, 1);
						}
					}
				};
				DialogUtil2.showWechatShareDialog(layoutId, this, shareListener, moreShareListener);
				break;
			default:
				break;
		}
	}
	
	/**
	 * 保存海报
	 */
	private void savePoster() {
		// Both storage permissions must be granted before saving. Otherwise they are requested
		// with code 101, and the save runs once they are granted.
		boolean has = CommonUtils.hasPermissions(H5PosterActivity.this, new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		});
		if (has) {
			// Captures the full scroll content and saves it under the name 海报 (poster).
			posterBitmap = FileUtil.getBitmapByView(scrollView);
			if (null != posterBitmap) {
				FileUtil.saveBitmap(H5PosterActivity.this, posterBitmap, "海报");
			}
		} else {
			CommonUtils.requestPermissions(H5PosterActivity.this, 101, new String[]{
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			});
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request 101 is handled. An empty grantResults shows nothing. A first result other
		// than 0 (PERMISSION_GRANTED) shows a dialog whose button closes this screen; a grant of
		// both saves the poster.
		if (requestCode == 101) {
			if (grantResults.length > 0) {
				if (grantResults[0] != 0) {
					DialogUtil.showOneButtonDialog(this, "手机存储权限被禁用,无法保存图片\n" +
							"你可以在(设置->应用管理->互动吧Pro->权限管理)中配置权限", "提示", "我知道了",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Dismissing the denial dialog closes the whole screen.
									finishWithAnim();
								}
							});
				} else if (CommonUtils.hasPermissions(this, permissions)) {
					// Calling savePoster re-checks both permissions; only grantResults[0] is read
					// above, so hasPermissions confirms the second before anything is saved.
					savePoster();
				}
			}
		}
	}
}
