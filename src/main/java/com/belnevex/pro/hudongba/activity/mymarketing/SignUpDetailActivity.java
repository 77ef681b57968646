/*
 * Shows one sign-up's field values, date and status, and offers a write-off button that opens the
 * scanner. loadDetail runs on create, on retry and on each write-off broadcast. Each successful
 * reply replaces the list rows and decides whether the button and the status text are shown.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.api.service.adapter.SignUpDetailAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.SignUpDetailBean;
import app.api.service.request2.SignUpDetailRequest;

import com.google.gson.Gson;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import com.belnevex.pro.hudongba.zxing.ScanActivity;

import java.util.ArrayList;
import java.util.List;

public class SignUpDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = SignUpDetailActivity.class.getSimpleName();

	private View rootView;
	private ListView listView;
	private SignUpDetailAdapter adapter;
	private TextView stateText;
	private TextView timeText;
	private TextView writeOffButton;
	private LoadingLayout loadingLayout;

	private List<SignUpDetailBean.JoinValueListBean> joinValueList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept so initLoadingLayout can look up the loading layout through
		// it.
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_sign_up_detail, null);
		setContentView(rootView);
		initMonitoring();
		loadDetail();
	}

	private void initMonitoring() {
		IntentFilter filter = new IntentFilter("isWriteOff.action");
		registerReceiver(receiver, filter);
		initTitleBar("", "报名详情", "");
		listView = (ListView) findViewById(R.id.listView);
		View headView = LayoutInflater.from(this).inflate(R.layout.head_view_listview_sign_up_detail, null);
		View footView = LayoutInflater.from(this).inflate(R.layout.foot_view_listview_sign_up_detail, null);
		// Header and footer are added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headView);
		listView.addFooterView(footView);
		joinValueList = new ArrayList<>();
		// The adapter starts with an empty list; each success passes the newly parsed list through
		// updateData.
		adapter = new SignUpDetailAdapter(this, joinValueList);
		listView.setAdapter(adapter);

		stateText = (TextView) findViewById(R.id.text_state);//报名状态
		timeText = (TextView) findViewById(R.id.text_time);
		writeOffButton = (TextView) findViewById(R.id.confire_write_off);//核销
		writeOffButton.setOnClickListener(this);
		initLoadingLayout();
	}


	private void loadDetail() {
		// Needs the extras set by SignUpDataActivity; a missing bundle makes getExtras() return
		// null and this line throw.
		String joinPromotionId = getIntent().getExtras().getString("joinPromotionId");
		new SignUpDetailRequest().getSignUpDetail(joinPromotionId, new GenericCallback<String>() {
			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				LogUtils.log(TAG, "onComplete" + data);
				SignUpDetailBean signUpDetailBean = new Gson().fromJson(data, SignUpDetailBean.class);

				joinValueList = signUpDetailBean.getJoinValueList();
				adapter.updateData(joinValueList);

				timeText.setText(signUpDetailBean.getDate());
				loadingLayout.setStatus(0);// 成功
				// Only the value "0" hides the write-off button and uses theme_color_8 for the
				// status; any other value shows the button with theme_color_3.
				if (signUpDetailBean.getIsShowButton().equals("0")) {
					writeOffButton.setVisibility(View.GONE);
					stateText.setTextColor(getResources().getColor(R.color.theme_color_8));
				} else {
					writeOffButton.setVisibility(View.VISIBLE);
					stateText.setTextColor(getResources().getColor(R.color.theme_color_3));
				}

				// A promotion type of "1" hides the status text entirely; other types show the
				// status text from the reply.
				if (signUpDetailBean.getPromotionType().equals("1")) {
					stateText.setVisibility(View.GONE);
				} else {
					stateText.setVisibility(View.VISIBLE);
					stateText.setText(signUpDetailBean.getStatusText());
				}
			}

			@Override
			public void onError(ResultErrorEntity errorEntity) {
				LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(errorEntity));
				// On failure the write-off button is hidden, so it can only be used after a
				// successful load.
				loadingLayout.setStatus(2);// 出错
				writeOffButton.setVisibility(View.GONE);
			}

			@Override
			public void onMessage(String code) {
				LogUtils.log(TAG, "onNetError" + code);
				loadingLayout.setStatus(3);// 无网络
				writeOffButton.setVisibility(View.GONE);
			}

			@Override
			public void onComplete() {

			}
		});
	}

	private void initLoadingLayout() {
		loadingLayout = (LoadingLayout) rootView.findViewById(R.id.layout_loading);
		// Starts in the loading state until the first reply arrives.
		if (null != loadingLayout) {
			loadingLayout.setStatus(4);// 加载中
		}
		loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
			@Override
			public void onRetry(View v) {
				if (null != loadingLayout) {
					loadingLayout.setStatus(4);// 加载中
				}
				// Retry requests the detail again only when a user id is stored; otherwise the
				// layout stays in the loading state.
				if (CommonUtils.isNotBlank(AppStore.getUserId())) {
					loadDetail();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (ClickUtils.isRepeatClick(500L)) return;
		if (v.getId() == R.id.confire_write_off) {
			// Opens the scanner with the extra from=tabHome and request code 10011.
			startActivityForResult(new Intent(this, ScanActivity.class).putExtra("from","tabHome"), 10011);//从报名详情页扫码，跳转进扫码页面
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast of the write-off action reloads the detail, so the status and button
			// reflect the new state.
			loadDetail();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Also dismisses any dialog still shown through DialogUtil2.
		DialogUtil2.dismissDialog();
	}
}
