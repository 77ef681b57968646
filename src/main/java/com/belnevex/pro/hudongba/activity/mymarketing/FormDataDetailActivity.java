/*
 * Shows one form entry's phone number, taken from the "phone" intent extra, and opens the dialer
 * with that number when the call icon is tapped.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.ClickUtils;

/**
 * 描述    ：表单详情页面
 */

public class FormDataDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * All four views are looked up, but only phoneView is filled.
	 */
	private TextView nameView, phoneView, genderView, timeView;
	private ImageView callButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form_data_detail);
		initMonitoring();
		// Must run after initMonitoring, which assigns phoneView.
		fillPhone();
	}

	private void initMonitoring() {
		initTitleBar("", "表单详情", "");
		nameView = (TextView) findViewById(R.id.text_name);
		phoneView = (TextView) findViewById(R.id.text_phone_num);
		genderView = (TextView) findViewById(R.id.text_gender);
		timeView = (TextView) findViewById(R.id.text_time);
		callButton = (ImageView) findViewById(R.id.call);
		callButton.setOnClickListener(this);
	}

	private void fillPhone() {
		String phone = getIntent().getExtras().getString("phone");
		phoneView.setText(phone);
	}

	@Override
	public void onClick(View view) {
		if (ClickUtils.isRepeatClick(500L)) {
			return;
		}
		switch (view.getId()) {
			case R.id.call:
				// ACTION_DIAL only pre-fills the dialer with the tel: URI built from the displayed
				// text; the user still places the call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + phoneView.getText().toString());
				intent.setData(data);
				startActivity(intent);
				break;
		}
	}
}
