/*
 * Shows a QR code built from the "promotionUrl" extra, with the about_pro drawable passed as its
 * icon, and saves it to storage on request. When the extra is missing or empty, no code is drawn
 * and saving does nothing. A save goes from onClick to saveQrCode, which either writes the bitmap
 * directly or requests storage permissions with code 101. onRequestPermissionsResult then either
 * explains a denial and closes the screen, or saves.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.FileUtil;
import com.belnevex.pro.hudongba.utils.StatisticsUtils;
import com.belnevex.pro.hudongba.zxing.QrCodeEncoder;

public class QRCodeActivity extends BaseActivity implements OnClickListener {
	private ImageView qrCodeImage;
	private TextView saveButton;
	/**
	 * Stays null unless encoding succeeds; both save paths check it.
	 */
	private Bitmap bitmap = null; // 宣传码图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		initMonitoring();
	}

	private void initMonitoring() {
		initTitleBar("", "生成二维码", "");
		Bundle bundle = getIntent().getExtras();
		// Defaults to "" so a missing extra skips encoding.
		String code = bundle.getString("promotionUrl", ""); // 宣传二维码内容

		qrCodeImage = (ImageView) findViewById(R.id.iv_qrcode);

		Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.about_pro);

		if (!code.equals("")) {
			// The code is rendered at 400 by 400 pixels.
			bitmap = QrCodeEncoder.encodeQrCode(code, 400, 400, iconBitmap);
			if (bitmap != null) {
				qrCodeImage.setImageBitmap(bitmap);
			}
		}

		saveButton = (TextView) findViewById(R.id.save_qr);
		saveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Taps are filtered by ClickUtils.isRepeatClick with a 500 ms argument before any action
		// runs.
		if (ClickUtils.isRepeatClick(500L))
			return;
		switch (v.getId()) {
		case R.id.save_qr:
			StatisticsUtils.trackEvent("marketing_share_code_save");
			saveQrCode();
			break;
		}
	}


	/**
	 * 保存二维码
	 */
	private void saveQrCode() {

		// Read and write permissions are checked and requested together.
		String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

		if (!CommonUtils.hasPermissions(this, perms)) {
			//	没有权限
			CommonUtils.requestPermissions(this, 101, perms);
		} else {
//			有权限
			if (bitmap != null) {
				FileUtil.saveBitmap(this, bitmap, "二维码");
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 101:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					// request denied
					// 权限被拒绝时提示用户
					DialogUtil.showOneButtonDialog(this,
							"手机存储权限被禁用,无法保存图片\n你可以在(设置->应用管理->互动吧Pro->权限管理)中配置权限",
							"提示", "我知道了", new OnClickListener() {
								@Override
								public void onClick(View v) {
									finishWithAnim();
								}
							});
				} else if (grantResults.length > 0
						&& CommonUtils.hasPermissions(this, permissions)) {
					if (bitmap != null) {
						FileUtil.saveBitmap(this, bitmap, "二维码");
					}
				}
				break;
		}
	}
}
