/*
 * Shows a single, unpaged list of templates fetched by the state string from the fragment
 * arguments, and tapping an item opens its URL with its id. An item's help action opens a dialog
 * with two choices. The first fetches the template's share fields through TemplateInfoRequest and
 * passes them to WeChatShareUtil. The second opens CreateWechatMomentsActivity with the template
 * id. shareHelper is registered in initView before the listeners exist, and LoadingLayout shows
 * the load outcome, with a retry that repeats the same state query.
 */
package com.belnevex.pro.hudongba.activity.personalcenter.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.api.config.ApiConfig;
import app.api.service.adapter.AssistanceAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.InviteFriendsDataBean;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.request2.StateFilterRequest;
import app.api.service.request2.TemplateInfoRequest;

import com.google.gson.Gson;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.personalcenter.CreateWechatMomentsActivity;
import com.belnevex.pro.hudongba.base.BaseFragment;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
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

public class PurchasedTemplateFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "a";
    private XRecyclerView recyclerView;
    private List<InviteFriendsDataBean.TemplateHelpListBean> templates;
    private AssistanceAdapter adapter;
    private WeChatShareUtil shareHelper;
    private LoadingLayout loadingLayout;
    /**
     * Overwritten in initView by the "state" fragment argument, and retry reuses that value.
     */
    private String state = "-1";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance retained preserves state and the loaded templates when the host
        // activity is recreated.
        setRetainInstance(true);
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.purchased_template_layout, null);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        shareHelper = new WeChatShareUtil();
        // Registration happens here, before any dialog can be opened, so shareTemplate can later
        // call shareWebpage on the same helper.
        shareHelper.registerWxApi(getActivity());

        templates = new ArrayList<>();
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.recyclerView);

        // Pull-to-refresh and load-more are both off, and the loading listener below is empty, so
        // the whole list comes from a single request.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AssistanceAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<InviteFriendsDataBean.TemplateHelpListBean>() {
            @Override
            public void onItemClick(View view, int position, final InviteFriendsDataBean.TemplateHelpListBean data) {
                // Uses the bean passed to the listener rather than looking up templates by
                // position.
                CommonUtils.openWebViewWithDataId(getActivity(), data.getUrl(), "1", data.getId());
            }
        });

        adapter.setListener(new AssistanceAdapter.OnHelpClickListener() {
            @Override
            public void onHelpClick(View v, int position, final InviteFriendsDataBean.TemplateHelpListBean data) {
                // The dialog receives the bean, the invite2_dialog layout and null, then two
                // listeners: the first shares the template and the second starts
                // CreateWechatMomentsActivity.
                DialogUtil2.showInviteDialog(getActivity(), data, R.layout.invite2_dialog, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //发送朋友圈
                        if (ClickUtils.isRepeatClick(500)) {
                            return;
                        }
                        // Each of onError, onMessage and onSuccess in shareTemplate dismisses this
                        // loading view.
                        showLoading(true);


                        shareTemplate(data.getId());
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //做个活动同款
                        if (ClickUtils.isRepeatClick(500)) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("templateId", data.getId());
                        IntentUtils.startActivityWithBundle(getActivity(), CreateWechatMomentsActivity.class, bundle);
                    }
                });
            }
        });


        recyclerView.setLoadingListener(new LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {

            }
        });

        // The fragment must be created with arguments, because getArguments is dereferenced here.
        // The value read is used by both the first load and retry.
        state = getArguments().getString("state");
        initLoadingLayout();
        loadTemplates(state);
    }

    private void shareTemplate(String id) {
        new TemplateInfoRequest().loadTemplate(id, new GenericCallback<String>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(ResultErrorEntity error) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(error));

                dismissLoading();
            }

            @Override
            public void onMessage(String errorMsg) {
                dismissLoading();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                LogUtils.log(TAG, "onComplete" + s);

                try {
                    // The loading view is dismissed before parsing, so it is hidden even when the
                    // JSONException branch runs.
                    dismissLoading();
                    JSONObject object = new JSONObject(s);
                    // optString returns "" for a missing key. A missing "image" therefore produces
                    // a share image URL of just ApiConfig.emptyDefault.
                    String shareTitle = object.optString("title");
                    String shareImage = object.optString("image");
                    String shareContent = object.optString("desc");
                    String shareUrl = object.optString("redirectUrl");
                    // The image value is appended to ApiConfig.emptyDefault to build the image URL
                    // passed as the last argument.
                    shareHelper.shareWebpage(getActivity(), shareTitle, shareContent, shareUrl, ApiConfig.emptyDefault + shareImage);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadTemplates(String state) {
        // The fixed "2806" selects the request, and each call reloads the full list for the given
        // state.
        new StateFilterRequest("2806").loadByState(state, new GenericCallback<String>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(ResultErrorEntity error) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(error));

                loadingLayout.setStatus(2);

                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onMessage(String errorMsg) {
                loadingLayout.setStatus(3);

                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                LogUtils.log(TAG, "onComplete" + s);

                Gson gson = new Gson();
                InviteFriendsDataBean templateListBean = gson.fromJson(s, InviteFriendsDataBean.class);
                // Each success replaces the list entirely, since there is no paging to append to.
                templates.clear();
                templates.addAll(templateListBean.getTemplateHelpList());
                adapter.setData(templates);

                if (templates.size() == 0) {
                    // An empty template list shows status 1 with the text "暂无数据"; otherwise status
                    // 0 is set.
                    loadingLayout.setStatus(1);
                    loadingLayout.setEmptyText("暂无数据");

                } else {

                    loadingLayout.setStatus(0);

                }
                recyclerView.refreshComplete();
            }
        });
    }

    /**
     * 初始化LoadingLayout
     */
    private void initLoadingLayout() {
        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.layout_loading);
        if (loadingLayout != null) {
            loadingLayout.setStatus(4);
        }
        loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(View view) {
                if (loadingLayout != null) {
                    loadingLayout.setStatus(4);
                }
                // Retry reloads only when CommonUtils.isUserLoggedIn() returns true, and it reuses
                // the state saved in initView.
                if (CommonUtils.isUserLoggedIn()) {
                    loadTemplates(state);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }
}
