/*
 * Shows a write-off failure message taken from the msg extra and closes when the confirm button is
 * tapped.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.ClickUtils;

public class WriteOffActivity extends BaseActivity implements View.OnClickListener {


	private TextView msgText;
	private TextView confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_write_off);
		initMonitoring();
	}

	private void initMonitoring() {
		initTitleBar("","核销失败","");
		msgText= (TextView) findViewById(R.id.write_off_msg);
		Bundle bundle=getIntent().getExtras();
		// Without extras the message view keeps its layout text; a bundle lacking msg shows an
		// empty string.
		if (bundle!=null){
			msgText.setText(bundle.getString("msg",""));
		}
		confirmButton= (TextView) findViewById(R.id.button_confirm);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Taps repeated within 500 ms are ignored, so the screen cannot be finished twice.
		if (ClickUtils.isRepeatClick(500L)) return;
		if (v.getId()==R.id.button_confirm){
			finish();
		}
	}
}
