/*
 * Lists the user's invitation rewards in a list that loads more pages as it scrolls, and offers an
 * invite action from the title bar's right button. loadRewards fetches one page, parses it with
 * Gson, and updates the shared reward list, the adapter and the LoadingLayout status. The page
 * field advances on each load-more and goes back to 1 on retry. The invite dialog's first action
 * fetches share data and shares it as a WeChat webpage; its second action opens
 * CreateWechatMomentsActivity.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.adapter.MyRewardAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.request2.PageNumRequest;
import app.api.service.request2.StateFilterRequest;
import app.api.service.entity.MyRewardDataBean;
import app.api.service.entity.ResultErrorEntity;

import com.google.gson.Gson;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.WeChatShareUtil;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import com.belnevex.pro.hudongba.view.xrecylerview.LoadingListener;
import com.belnevex.pro.hudongba.view.xrecylerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @explain 我的页面-我的奖励
 */
public class MyRewardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Number of the page being loaded; onLoadMore increments it before requesting, so the request
     * asks for the page after the last one loaded.
     */
    private int page = 1;
    private static final String TAG = MyRewardActivity.class.getSimpleName();

    private XRecyclerView recyclerView;
    private LoadingLayout loadingLayout;
    /**
     * Rows from every page loaded so far; this same list is handed to the adapter after each load.
     */
    private List<MyRewardDataBean.UserRewardsBean> rewards;
    private MyRewardAdapter adapter;

    private WeChatShareUtil shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reward);

        initMonitoring();
    }

    /**
     * 设置监听事件
     */
    private void initMonitoring() {
        initTitleBar("","我的奖励","邀请好友");
        shareHelper = new WeChatShareUtil();
        // Registers the WeChat API with this activity before shareHelper is used to share.
        shareHelper.registerWxApi(this);
        TextView rightButton = (TextView) findViewById(R.id.btn_title_bar_skip);
        rightButton.setTextColor(getResources().getColor(R.color.theme_color_3));
        initLoadingLayout();
        rewards = new ArrayList<>();

        recyclerView = (XRecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreEnabled(true);
        // Only load-more is turned on, so the refresh callback below is left empty.
        recyclerView.setPullRefreshEnabled(false);
        adapter = new MyRewardAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                page++;
                loadRewards(page);
            }
        });

        // Loads the first page once, at creation.
        loadRewards(page);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 跳过按钮
     */
    @Override
    protected void onSkipAction() {
        // The first action shows the loading indicator and requests share data with an empty state
        // and the id "2805", which shareReward checks before sharing.
        DialogUtil2.showRewardDialog(this, "1", "noMyReward", R.layout.invite_dialog, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isRepeatClick(500)) {
                            return;
                        }
                        showLoading(true);
                        shareReward("", "2805");
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isRepeatClick(500)) {
                            return;
                        }
                        IntentUtils.startActivity(MyRewardActivity.this, CreateWechatMomentsActivity.class);
                    }
                });
    }

    /**
     * 获取我的收益列表
     */
    private void loadRewards(final int pageNum) {

        new PageNumRequest().loadPage(pageNum, new GenericCallback() {
            @Override
            public void onSuccess(Object obj) {
                String result = (String) obj;
                super.onSuccess(result);
                LogUtils.log(TAG, "onComplete" + result);
                // Both completion calls are made whatever started the load, so the running
                // indicator stops either way.
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                MyRewardDataBean myRewardDataBean  =new Gson().fromJson(result,MyRewardDataBean.class);
                // The first page replaces the list, and each load-more appends its rewards to it.
                if (pageNum == 1) {
                    rewards.clear();
                }
                rewards.addAll(myRewardDataBean.getUserRewards());
                // An empty combined list sets status 1 together with the empty-list text; any rows
                // set status 0.
                if (rewards.size() == 0) {
                    loadingLayout.setStatus(1);
                    loadingLayout.setEmptyText("暂无邀请奖励");
                } else {
                    loadingLayout.setStatus(0);
                }
                adapter.setData(rewards);
                // hasNextPage "0" stops load-more; any other value keeps it on.
                if (myRewardDataBean.getHasNextPage().equals("0")) {
                    recyclerView.setNoMore(true);
                } else {
                    recyclerView.setNoMore(false);
                }
            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(resultErrorEntity));
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                // Errors set status 2 and messages set status 3; rows already loaded stay in the
                // list.
                loadingLayout.setStatus(2);
            }

            @Override
            public void onMessage(String resultErrorEntity) {

                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                loadingLayout.setStatus(3);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * @explain 初始化加载界面,点击刷新
     */
    private void initLoadingLayout() {
        loadingLayout = (LoadingLayout) findViewById(R.id.layout_loading);
        if (loadingLayout != null) {
            // Status 4 is set before the first load, and again on each retry.
            loadingLayout.setStatus(4);
        }
        loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                if (loadingLayout != null) {
                    loadingLayout.setStatus(4);
                }
                // Retry reloads from page 1 only when the user is logged in; otherwise no request
                // is made and the status stays 4.
                if (CommonUtils.isUserLoggedIn()) {
                    page = 1;
                    loadRewards(page);
                }
            }
        });
    }

    /**
     * 分享
     */
    private void shareReward(String state, final String rewardId) {

        new StateFilterRequest(rewardId).loadByState(state, new GenericCallback() {
            @Override
            public void onSuccess(Object obj) {
                String result = (String) obj;
                super.onSuccess(result);
                LogUtils.log(TAG, "分享onComplete" + result);
                try {
                    // The loading indicator is dismissed first, so it closes even if the JSON
                    // parse below throws.
                    dismissLoading();
                    // Only the id "2805" leads to a share; for other ids the result is just logged
                    // and loading is dismissed.
                    if (rewardId.equals("2805")) {
                        // 微信分享
                        JSONObject jsonObject = new JSONObject(result);
                        String title = jsonObject.optString("title", "");
                        String link = jsonObject.optString("redirectUrl", "");
                        String imgUrl = jsonObject.optString("image", "");
                        String desc = jsonObject.optString("desc", "");
                        shareHelper.shareWebpage(MyRewardActivity.this, title, desc, link, ApiConfig.emptyDefault + imgUrl);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                LogUtils.log(TAG, "分享onDataError" + CommonUtils.toJson(resultErrorEntity));
                dismissLoading();
            }

            @Override
            public void onMessage(String resultErrorEntity) {
                dismissLoading();
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
