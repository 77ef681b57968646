/*
 * Lists the user's collected entries of one kind in a two-column grid and lets them be removed in
 * bulk. MyCollectionActivity drives the mode through modeHandler, registered as its second tab
 * handler: "delete" turns on selection, shows the cancel bar when rows exist and clears every
 * selection tag, and any other message returns to normal browsing, where a tap opens the entry.
 * The adapter reports the selected count through handler, which updates the count label, the
 * select-all box and the cancel button. loadData fetches pages into items, and a successful bulk
 * cancel reloads from page 1. These paths share items, page, hasData and editMode.
 */
package com.belnevex.pro.hudongba.activity.personalcenter.fragment;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.service.adapter.MyCollectionAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.MyCollectionListBean;
import app.api.service.entity.MyCollectionListBean.ListBean;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.request2.PromotionListRequest;

import com.google.gson.Gson;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.MainActivity;
import com.belnevex.pro.hudongba.activity.personalcenter.MyCollectionActivity;
import com.belnevex.pro.hudongba.base.BaseFragment;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.StatisticsUtils;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import com.belnevex.pro.hudongba.view.xrecylerview.LoadingListener;
import com.belnevex.pro.hudongba.view.xrecylerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SignUpCollectionFragment extends BaseFragment implements View.OnClickListener{

    private static final String logTag = "e";
    private View rootView;
    private XRecyclerView recyclerView;
    private MyCollectionAdapter adapter;
    private List<ListBean> items;
    private MyCollectionActivity activity;
    private LinearLayout cancelLayout;
    private TextView checkNumText;
    private TextView cancelButton;
    private CheckBox checkAllBox;
    private List<ListBean> checkedItems;
    private LoadingLayout loadingLayout;
    private int page = 1;
    /**
     * True outside delete mode; item taps open pages only while it is true.
     */
    private boolean editMode = true;
    /**
     * Set by the last list request: true when items is non-empty after a success, false after an
     * empty result or any failure; modeHandler shows the cancel bar only when it is true.
     */
    private boolean hasData = false;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. The bundle must hold a non-null "message"; only "delete" enters delete mode
     * and every other value switches back to "edit".
     */
    private Handler modeHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            if (bundle.getString("message").equals("delete")) {
                adapter.setMode("delete");
                if (hasData) {
                    cancelLayout.setVisibility(View.VISIBLE);
                } else {
                    cancelLayout.setVisibility(View.INVISIBLE);
                }
                editMode = false;
                // Entering delete mode always starts with no row selected.
                setAllTags("0");
            } else {
                adapter.setMode("edit");
                cancelLayout.setVisibility(View.INVISIBLE);
                editMode = true;
            }
            // Redraws every row so each one shows the new mode and tags.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mode outlives configuration changes; the views, items and page are recreated or reset in
        // onCreateView.
        setRetainInstance(true);
    }

    /**
     * Background of the cancel button, recolored by handler to show whether the button is active;
     * the button's background must be a GradientDrawable or the cast in initViews throws.
     */
    GradientDrawable buttonBackground = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; initViews also sends the first request before this view is
        // returned.
        rootView = inflater.inflate(R.layout.sign_up_layout, null);
        initViews(rootView);
        setupData();
        return rootView;
    }

    private void initViews(View rootView) {

        items = new ArrayList<> ();
        // items and page are reset here because the retained instance keeps their old values when
        // the view is recreated.
        page = 1;
        // Reads the rootView field, so it relies on onCreateView having assigned it before calling
        // initViews.
        initLoadingLayout();
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.recyclerView);
        cancelLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_cancel_collect);
        checkNumText = (TextView) rootView.findViewById(R.id.check_num);
        checkAllBox = (CheckBox) rootView.findViewById(R.id.check_all);
        checkAllBox.setOnClickListener(this);
        cancelButton = (TextView) rootView.findViewById(R.id.text_cancel_collect);
        cancelButton.setOnClickListener(this);
        // The button stays inactive until the adapter reports at least one selected row.
        cancelButton.setClickable(false);
        buttonBackground = (GradientDrawable) cancelButton.getBackground();

        //列表设置
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        //是否开启自动加载功能(非必要)
        recyclerView.setLoadingMoreEnabled(true);
        //是否开启下拉刷新功能
        recyclerView.setPullRefreshEnabled(false);

        recyclerView.setLoadingListener(new LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh starts over at page 1; load-more advances the shared counter before
                // asking for the next page.
                page = 1;
                loadData(page);
            }

            @Override
            public void onLoadMore() {
                page++;
                loadData(page);
            }
        });

        adapter = new MyCollectionAdapter(getActivity(),"");
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<ListBean>() {
            @Override
            public void onItemClick(View view, int position, ListBean item) {
                // In delete mode a tap opens nothing from here.
                if (!editMode) {
                    return;
                }
                // position indexes items, so this relies on the adapter's rows matching items one
                // to one.
                CommonUtils.openWebViewWithTitle(getActivity(), items.get(position).getUrl(), "1", items.get(position).getTitle(), items.get(position).getId());
            }
        });

        loadData(page);

        //获取Activity
        activity = (MyCollectionActivity) getActivity();
        // The host must be a MyCollectionActivity or the cast throws; registering modeHandler lets
        // the activity switch this tab's mode.
        activity.setSecondTabHandler(modeHandler);

        // From here on, the adapter sends its selected count to handler.
        adapter.setHandler(handler);
    }

    private void initLoadingLayout() {
        //加载状态视图
        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.layout_loading);
        if (loadingLayout != null) {
            loadingLayout.setStatus(4);
        }
        loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                //要做的事：在这里加载数据
                if (loadingLayout != null) {
                    loadingLayout.setStatus(4);
                }
                // Retry reloads page 1 only when a user id is stored; otherwise nothing is
                // requested and the status just set stays.
                if (CommonUtils.isNotBlank(AppStore.getUserId())) {
                    page = 1;
                    loadData(page);
                }
            }
        });
    }


    private void loadData(int currentPage) {
        PromotionListRequest request = new PromotionListRequest("2509");
        // currentPage is captured by the callback, so the first-page check below uses the page
        // this request was made for.
        request.loadPromotionList("2",currentPage, 10, new GenericCallback<String>() {
            @Override
            public void onError(ResultErrorEntity errorMessageEntity) {
                LogUtils.log(logTag, "onDataError" + CommonUtils.toJson(errorMessageEntity));
                loadingLayout.setStatus(2);
                recyclerView.reset();
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                // A failure clears hasData even if rows from earlier pages remain, so a later
                // switch to delete mode hides the cancel bar.
                hasData = false;
            }

            @Override
            public void onSuccess(String managedObject) {
                super.onSuccess(managedObject);
                recyclerView.reset();
                recyclerView.refreshComplete();
                LogUtils.log(logTag, "onComplete" + managedObject);
                MyCollectionListBean myEventListBean = new Gson().fromJson(managedObject, MyCollectionListBean.class);

                // Page 1 replaces the list and later pages append to it; e.g. 10 rows and then a
                // page of 4 leave 14 in items.
                if (currentPage == 1) {
                    items.clear();
                    items.addAll(myEventListBean.getList());
                } else {
                    items.addAll(myEventListBean.getList());
                }

                adapter.setData(items);
                if (items.size() == 0) {
                    loadingLayout.setStatus(1);
                    loadingLayout.setEmptyText("你还未收藏模板");
                    //加载到空数据提示
                    loadingLayout.setGotoButton("去逛逛", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            intent.putExtra("tab", "play_tab");
                            startActivity(intent);
                        }
                    });
                    hasData = false;
                    // With no rows the cancel bar is hidden, even in delete mode.
                    cancelLayout.setVisibility(View.INVISIBLE);
                } else {
                    hasData = true;
                    loadingLayout.setStatus(0);
                }

                // The response must carry hasNextPage; "0" stops load-more, and any other value
                // turns it back on.
                if(myEventListBean.getHasNextPage().equals("0")) {
                    //设置是否可以显示正在加载的图标
                    recyclerView.setNoMore(true);
                } else {
                    //是否开启自动加载功能(非必要)
                    recyclerView.setNoMore(false);
                    recyclerView.setLoadingMoreEnabled(true);
                }

                //当页面发生变化时重新设置
                if (currentPage != 1) {
                    // Rows from a later page follow the select-all box, tagged "1" when it is
                    // checked and "0" when not, so rows scrolled in after select-all are selected
                    // too; these are the same objects just appended to items.
                    if (checkAllBox.isChecked()) {
                        for (int i = 0;i < myEventListBean.getList().size();i ++) {
                            myEventListBean.getList().get(i).setTag("1");
                        }
                    } else {
                        for (int i = 0;i < myEventListBean.getList().size();i ++) {
                            myEventListBean.getList().get(i).setTag("0");
                        }
                    }
                }

            }

            @Override
            public void onMessage(String message) {
                loadingLayout.setStatus(3);
                recyclerView.reset();
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                hasData = false;
            }

            @Override
            public void onComplete() {
            }
        });
    }


    /**
     * Receives the selected count as a decimal string under "message"; a value that is not an
     * integer makes parseInt throw. E.g. with 10 rows loaded, a count of 10 checks the select-all
     * box, 3 leaves it unchecked and shows 3 in the label, and 0 deactivates the cancel button and
     * restores its inactive color.
     */
    Handler handler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String size = bundle.getString("message");
            if (Integer.parseInt(size) > 0) {
                checkNumText.setText("已选择" + size + "项");
                // Select-all counts as checked only when the count equals the rows loaded so far,
                // not the size of the whole collection.
                if (Integer.parseInt(size) == items.size()) {
                    checkAllBox.setChecked(true);
                } else {
                    checkAllBox.setChecked(false);
                }
                cancelButton.setClickable(true);
                buttonBackground.setColor(getResources().getColor(R.color.theme_color_3));
            } else {
                checkNumText.setText("未选择");
                checkAllBox.setChecked(false);
                cancelButton.setClickable(false);
                buttonBackground.setColor(getResources().getColor(R.color.theme_color_2));
            }
        }
    };

    /**
     * Tags every row in the adapter's data list, "1" for selected and "0" for not; callers must
     * notify the adapter afterwards to redraw.
     */
    private void setAllTags(String tag) {
        for (int i = 0;i < adapter.getDataList().size(); i ++) {
            adapter.getDataList().get(i).setTag(tag);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_all:
                // The box has already toggled when the click arrives, so its new state decides the
                // tag for every row.
                if (checkAllBox.isChecked()) {
                    setAllTags("1");
                } else {
                    setAllTags("0");
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.text_cancel_collect:
                StatisticsUtils.trackEvent("personal_collection_cancel");
                String cancelCollectStr = "";
                // Builds a comma-joined id list from the selected rows; e.g. ids 12 and 40 give
                // "12,40," and the trim below leaves "12,40". With nothing selected the string
                // stays empty.
                checkedItems = adapter.getSelected();
                for (ListBean list : checkedItems) {
                    cancelCollectStr = cancelCollectStr + list.getId() + ",";
                }
                if (cancelCollectStr.length() > 1) {
                    cancelCollectStr = cancelCollectStr.substring(0, cancelCollectStr.length() - 1);
                }
                //loading
                showLoading(true);
                PromotionListRequest request2 = new PromotionListRequest("2511");
                request2.loadTemplates(cancelCollectStr, new GenericCallback<String>() {
                    @Override
                    public void onError(ResultErrorEntity errorMessageEntity) {
                        dismissLoading();
                        LogUtils.log(logTag, "onDataError" + CommonUtils.toJson(errorMessageEntity));
                    }

                    @Override
                    public void onSuccess(String managedObject) {
                        super.onSuccess(managedObject);
                        dismissLoading();
                        LogUtils.log(logTag, "onComplete" + managedObject);
                        // After the removal succeeds the list is reloaded from page 1, which
                        // replaces items entirely.
                        page = 1;
                        loadData(page);
                    }

                    @Override
                    public void onMessage(String message) {
                        //关闭loading
                        dismissLoading();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
                break;
            default:
                break;
        }
    }

    private void setupData() {

    }
}
