/*
 * Shows one category of templates from the server's template list as a vertical list that grows
 * one page at a time. initViews reads the category from the fragment arguments, wires the list and
 * its load-more listener, sets up the loading layout and requests page 1. Each load-more advances
 * the shared page counter and requests the next page. loadData parses each response with Gson,
 * merges it into items, hands the whole list to the adapter and decides the loading-layout state
 * and whether more pages remain. A retry from the loading layout starts again at page 1.
 */
package com.belnevex.pro.hudongba.activity.personalcenter.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.api.service.adapter.PurchasedTemplateAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.PurchasedTemplateBean;
import app.api.service.entity.PurchasedTemplateBean.TemplateListBean;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.request2.PromotionPageRequest;

import com.google.gson.Gson;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseFragment;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import com.belnevex.pro.hudongba.view.xrecylerview.LoadingListener;
import com.belnevex.pro.hudongba.view.xrecylerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PurchasedTemplateFragment2 extends BaseFragment implements View.OnClickListener{

    private static final String logTag = "d";
    private View rootView;
    private XRecyclerView recyclerView;
    private PurchasedTemplateAdapter adapter;
    private List<TemplateListBean> items;
    private String categoryType = "1";
    private LoadingLayout loadingLayout;
    private int page = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it page and categoryType, across configuration changes;
        // onCreateView still rebuilds the views and a new empty items list each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root takes no layout params from container; initViews
        // must run on this view before it is returned.
        rootView = inflater.inflate(R.layout.purchased_template_layout, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {

        // A fresh list on every view creation; loadData merges into it and always gives the
        // adapter this same list.
        items = new ArrayList<>();
        recyclerView = (XRecyclerView)rootView.findViewById(R.id.recyclerView);
        // Only load-more issues requests here, since onRefresh below does nothing.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new PurchasedTemplateAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<TemplateListBean>() {
            @Override
            public void onItemClick(View view, int position, TemplateListBean item) {
                // Opens the template's URL in a web view titled with the template's title and
                // carrying its id.
                CommonUtils.openWebViewWithTitle(getActivity(), item.getTemUrl(), "1", item.getTitle(), item.getId());
            }
        });

        recyclerView.setLoadingListener(new LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The counter moves before the request, so it holds the last page asked for; e.g.
                // once page 1 has loaded, reaching the end of the list asks for page 2.
                page ++;
                loadData(categoryType, page);
            }
        });

        Bundle bundle = this.getArguments();
        // The arguments must be set or this call throws; the "type" value replaces the default "1"
        // and is reused for every later page and retry.
        categoryType = bundle.getString("type");

        // loadingLayout is assigned before the first request so the response callbacks have a view
        // to update.
        initLoadingLayout();
        //获取相对应的活动
        loadData(categoryType, page);
    }

    /**
     * Page 1 clears items before adding, and each later page is appended to them.
     */
    private void loadData(String type, int page) {
        // Inside this method page is the parameter, so the callback checks the page this request
        // was made for, not whatever the field holds when the response arrives.
        PromotionPageRequest request = new PromotionPageRequest();
        request.loadPromotionPage(type,page, new GenericCallback<String>() {
            @Override
            public void onSuccess(String managedObject) {
                super.onSuccess(managedObject);
                LogUtils.log(logTag, "onComplete" + managedObject);
                PurchasedTemplateBean purchasedTemplateBean = new Gson().fromJson(managedObject, PurchasedTemplateBean.class);
                if (page == 1) {
                    items.clear();
                }
                items.addAll(purchasedTemplateBean.getTemplateList());
                // The adapter always gets the full accumulated list; e.g. 10 rows from page 1 plus
                // 10 from page 2 gives it all 20.
                adapter.setData(items);

                // Emptiness is judged on the accumulated list, so an empty later page still shows
                // the rows loaded before it.
                if (items.size() == 0) {
                    //加载到空数据提示
                    loadingLayout.setStatus(1);
                    loadingLayout.setEmptyText("暂无已购模板");
                } else {
                    loadingLayout.setStatus(0);
                }
                recyclerView.refreshComplete();
                // The response must carry hasNextPage; "0" marks the last page and stops further
                // load-more, any other value keeps it on.
                if(purchasedTemplateBean.getHasNextPage().equals("0")) {
                    //设置是否可以显示正在加载的图标
                    recyclerView.setNoMore(true);
                } else {
                    recyclerView.setNoMore(false);
                }
            }

            @Override
            public void onError(ResultErrorEntity errorMessageEntity) {
                LogUtils.log(logTag, "onDataError" + CommonUtils.toJson(errorMessageEntity));
                // Both failure paths end the refresh and load-more states so the list can take the
                // next request; items and page are left as they were.
                loadingLayout.setStatus(2);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onMessage(String message) {
                loadingLayout.setStatus(3);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void initLoadingLayout() {
        //加载状态视图
        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.layout_loading);
        if (loadingLayout != null) {
            loadingLayout.setStatus(4);
        }
        // The retry repeats the status set above, then restarts at page 1 only when a user id is
        // stored; without one nothing is requested and that status stays.
        loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                //要做的事：在这里加载数据
                if (loadingLayout != null) {
                    loadingLayout.setStatus(4);
                }
                if (CommonUtils.isNotBlank(AppStore.getUserId())) {
                    page = 1;
                    loadData(categoryType, page);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
