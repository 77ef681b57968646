/*
 * Shows the sign-up detail of one joined promotion and lets the user start a write-off scan.
 * onCreate builds the views first: initViews reads the promotion id and commander type from the
 * extras, wraps the list in a header and a footer, and registers a receiver for
 * "isWriteOff.action". loadData then fetches the detail, and its success callback fills the list,
 * the state label, the paid amount and the time rows. GroupWriteOffDetailActivity sends that
 * broadcast after a write-off succeeds, so this screen reloads itself; onDestroy unregisters the
 * receiver.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.api.service.adapter.SignUpDetailAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.request2.SignUpDetailRequest;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.SignUpDetailBean;

import com.google.gson.Gson;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.app.MainApplication;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import com.belnevex.pro.hudongba.zxing.ScanActivity;

import java.util.ArrayList;
import java.util.List;

public class GroupBookDetailActivity extends BaseActivity implements View.OnClickListener {

    private Activity mActivity;

    private View rootView;
    private ListView listView;
    private SignUpDetailAdapter adapter;
    private String promotionId;

    private LoadingLayout loadingLayout;

    private TextView writeOffButton;
    private TextView stateText;
    private TextView realPayMoneyText;
    private LinearLayout payMoneyLayout;
    private TextView payMoneyTime;
    private LinearLayout clusteringTimeLayout;
    private TextView clusteringTime;
    private LinearLayout verifyTimeLayout;
    private TextView verifyTime;

    /**
     * Set from ptState on every successful load and read by the time-row logic: "1" hides the
     * whole time block, "2" shows only the pay time, "3" adds the clustering time, and any other
     * value shows all three rows.
     */
    public String promotionState = "";

    private LinearLayout timeLayout;

    /**
     * Comes from the extras; the value "1" hides the clustering-time row after each load, whatever
     * the state.
     */
    private String commanderType;

    private List<SignUpDetailBean.JoinValueListBean> joinValueList;
    /**
     * Reloads the detail whenever "isWriteOff.action" is broadcast, so a write-off done elsewhere
     * shows up here without a manual refresh.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_group_book_detail, null);
        setContentView(rootView);
        initViews();
        loadData();
    }

    private void initViews() {
        // Registration here is paired with unregisterReceiver in onDestroy; dropping either side
        // leaks the receiver or makes the unregister call throw.
        IntentFilter filter = new IntentFilter("isWriteOff.action");
        registerReceiver(receiver,filter);

        mActivity = this;
        initTitleBar("", "报名详情", "");
        // The caller must supply extras with "joinPromotionId"; that value is the only key
        // loadData sends.
        Bundle bundle = getIntent().getExtras();
        promotionId = bundle.getString("joinPromotionId");/*推广信息ID*/
        commanderType = bundle.getString("commanderType");

        /*活动详情展示list*/
        listView = (ListView) findViewById(R.id.listView);

        // The header and footer are inflated without a parent; the footer's rows are kept in
        // fields so that onSuccess can fill them later.
        View headView = LayoutInflater.from(mActivity).inflate(R.layout.head_view_listview_sign_up_detail, null);
        View footView = LayoutInflater.from(mActivity).inflate(R.layout.foot_view_listview_group_book_detail, null);

        realPayMoneyText = footView.findViewById(R.id.real_pay_money);
        payMoneyLayout = footView.findViewById(R.id.pay_money_layout);
        payMoneyTime = footView.findViewById(R.id.pay_money_time);
        clusteringTimeLayout = footView.findViewById(R.id.clustering_time_layout);
        clusteringTime = footView.findViewById(R.id.clustering_time);
        verifyTimeLayout = footView.findViewById(R.id.verify_time_layout);
        timeLayout = footView.findViewById(R.id.time_layout);
        verifyTime = footView.findViewById(R.id.verify_time);


        // The header and footer are added before setAdapter, which older ListView versions
        // require.
        listView.addHeaderView(headView);
        listView.addFooterView(footView);

        // The list starts empty; each successful load hands the adapter a new list through
        // updateData.
        joinValueList = new ArrayList<>();
        adapter = new SignUpDetailAdapter(mActivity, joinValueList);
        listView.setAdapter(adapter);

        stateText = (TextView) findViewById(R.id.text_state);

        /*确认核销按钮*/
        writeOffButton = (TextView) findViewById(R.id.confire_write_off);
        writeOffButton.setOnClickListener(this);

        initLoadingLayout();
    }



    @Override
    public void onClick(View v) {
        // Returns early when isRepeatClick(500) is true, so a quick second tap does not open a
        // second scanner.
        if (ClickUtils.isRepeatClick(500)) {
            return;
        }

        switch (v.getId()) {
            case R.id.confire_write_off:
                startActivityForResult(new Intent(mActivity, ScanActivity.class).putExtra("from", "tabHome"),
                        10011);
                break;
        }
    }

    private void initLoadingLayout() {
        loadingLayout = (LoadingLayout) findViewById(R.id.layout_loading);
        if (loadingLayout != null) {
            // Status 4 is set before the first load and again on retry; the callbacks later move
            // it to 0 on success, 2 on error and 3 on a message.
            loadingLayout.setStatus(4);
        }
        loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {

            @Override
            public void onRetry(View v) {
                if (loadingLayout != null) {
                    loadingLayout.setStatus(4);
                }
                // Retry reloads only when the network is available; otherwise the layout stays at
                // status 4 until the next retry.
                if (CommonUtils.isNetworkAvailable(MainApplication.appContext)) {
                    loadData();
                }
            }
        });
    }

    private void loadData() {

        // Each call starts an independent request with no cancellation. If a broadcast arrives
        // during a load, both results are applied in the order they return.
        new SignUpDetailRequest().getSignUpDetail(promotionId, new GenericCallback<String>() {
            @Override
            public void onError(ResultErrorEntity result) {
                // The write-off button is hidden on error and on a message, so scanning is offered
                // only after a detail has loaded.
                loadingLayout.setStatus(2);
                writeOffButton.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onMessage(String msg) {
                loadingLayout.setStatus(3);
                writeOffButton.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                SignUpDetailBean entity = new Gson().fromJson(result, SignUpDetailBean.class);
                joinValueList = entity.getJoinValueList();
                adapter.updateData(joinValueList);
                loadingLayout.setStatus(0);
                promotionState = entity.ptState;
                // Only "0" hides the button; any other value shows it.
                if (entity.getIsShowButton().equals("0")) {
                    writeOffButton.setVisibility(View.GONE);
                } else {
                    writeOffButton.setVisibility(View.VISIBLE);
                }
                // State "4" uses theme_color_8; every other state uses theme_color_3.
                if (entity.ptState.equals("4")) {
                    stateText.setTextColor(mActivity.getResources().getColor(R.color.theme_color_8));
                } else {
                    stateText.setTextColor(mActivity.getResources().getColor(R.color.theme_color_3));
                }
                // Promotion types "1" and "5" hide the state label; every other type shows
                // statusText.
                if (entity.getPromotionType().equals("1") || entity.getPromotionType().equals("5")) {
                    stateText.setVisibility(View.GONE);
                } else {
                    stateText.setVisibility(View.VISIBLE);
                    stateText.setText(entity.getStatusText());
                }
                realPayMoneyText.setText(entity.payMoney);

                // Example: for ptState "3", timeLayout is shown with the pay and clustering rows
                // and the verify row is hidden. If commanderType is also "1", the check below then
                // hides the clustering row too.
                if (promotionState.equals("1")) {
                    timeLayout.setVisibility(View.GONE);
                } else {
                    timeLayout.setVisibility(View.VISIBLE);
                    payMoneyTime.setText(entity.payDate + "");
                    clusteringTime.setText(entity.finishDate + "");
                    verifyTime.setText(entity.verifyDate + "");
                    if (promotionState.equals("2")) {
                        payMoneyLayout.setVisibility(View.VISIBLE);
                        clusteringTimeLayout.setVisibility(View.GONE);
                        verifyTimeLayout.setVisibility(View.GONE);
                    } else if (promotionState.equals("3")) {
                        payMoneyLayout.setVisibility(View.VISIBLE);
                        clusteringTimeLayout.setVisibility(View.VISIBLE);
                        verifyTimeLayout.setVisibility(View.GONE);
                    } else {
                        payMoneyLayout.setVisibility(View.VISIBLE);
                        clusteringTimeLayout.setVisibility(View.VISIBLE);
                        verifyTimeLayout.setVisibility(View.VISIBLE);
                    }
                }
                // This runs after the state branch, so it overrides whatever visibility that
                // branch gave the clustering row.
                if ("1".equals(commanderType)) {
                    clusteringTimeLayout.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        DialogUtil2.dismissDialog();
    }

}
