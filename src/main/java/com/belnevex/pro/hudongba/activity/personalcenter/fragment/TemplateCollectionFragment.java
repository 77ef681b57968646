/*
 * Lists the user's collected entries of another kind in a two-column grid and supports removing
 * several at once. MyCollectionActivity switches the mode through modeHandler, registered as its
 * third tab handler: "delete" enables selection, shows the cancel bar when rows exist and resets
 * all selection tags, and any other message restores browsing, where a tap opens the entry. The
 * adapter sends its selected count to handler, which keeps the count label, the select-all box and
 * the cancel button in step. loadData pulls pages into items, and a successful bulk cancel reloads
 * from page 1. The state these paths share is items, page, hasData and editMode.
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

public class TemplateCollectionFragment extends BaseFragment implements View.OnClickListener {
    private static final String logTag = "c";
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
     * True outside delete mode; only then do item taps open a page.
     */
    private boolean editMode = true;
    /**
     * Reflects the last list request: true when items is non-empty after a success, false after an
     * empty result or any failure; modeHandler shows the cancel bar only when it is true.
     */
    private boolean hasData = false;


    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread creating the
     * fragment. The bundle must carry a non-null "message"; only "delete" enters delete mode and
     * anything else switches back to "edit".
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
                // Entering delete mode always clears every selection.
                setAllTags("0");
            } else {
                adapter.setMode("edit");
                cancelLayout.setVisibility(View.INVISIBLE);
                editMode = true;
            }
            // Redraws every row so each one reflects the new mode and tags.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment instance, with its mode, survives configuration changes; its views, items
        // and page are rebuilt or reset in onCreateView.
        setRetainInstance(true);
    }

    /**
     * Background of the cancel button, recolored by handler to show whether it is active; the
     * button's background must be a GradientDrawable or the cast in initViews throws.
     */
    GradientDrawable buttonBackground = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; initViews also sends the first request before this view is
        // returned.
        rootView = inflater.inflate(R.layout.lucy_draw_layout, null);
        initViews(rootView);
        setupData();
        return rootView;
    }

    private void initViews(View rootView) {

        // A new empty list on each view creation, since the retained instance would otherwise keep
        // rows from the old view.
        items = new ArrayList<> ();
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
        // Inactive until the adapter reports at least one selected row.
        cancelButton.setClickable(false);
        buttonBackground = (GradientDrawable) cancelButton.getBackground();

        //列表设置
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        //是否开启下拉刷新功能
        recyclerView.setPullRefreshEnabled(false);
        //是否开启自动加载功能(非必要)
        recyclerView.setLoadingMoreEnabled(true);

        recyclerView.setLoadingListener(new LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1; load-more advances the shared counter first and then
                // asks for that page.
                page = 1;
                loadData(page);
            }

            @Override
            public void onLoadMore() {
                page ++;
                loadData(page);
            }
        });

        adapter = new MyCollectionAdapter(getActivity(), "");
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

        // The list was just rebuilt empty, so start again from the first page.
        page = 1;
        loadData(page);

        //获取Activity
        activity = (MyCollectionActivity) getActivity();
        // The host must be a MyCollectionActivity or the cast throws; once modeHandler is
        // registered, the activity can switch this tab's mode.
        activity.setThirdTabHandler(modeHandler);
        // From here on, the adapter reports its selected count to handler.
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
                // Retry reloads page 1 only when a user id is stored; otherwise no request is sent
                // and the status just set remains.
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
        request.loadPromotionList("3",currentPage, 10, new GenericCallback<String>() {
            @Override
            public void onError(ResultErrorEntity errorMessageEntity) {
                LogUtils.log(logTag, "onDataError" + CommonUtils.toJson(errorMessageEntity));

                loadingLayout.setStatus(2);
                recyclerView.reset();
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                // A failure clears hasData even if earlier pages are still listed, so switching to
                // delete mode afterwards hides the cancel bar.
                hasData = false;
            }

            @Override
            public void onSuccess(String managedObject) {
                super.onSuccess(managedObject);
                recyclerView.reset();
                recyclerView.refreshComplete();
                LogUtils.log(logTag, "onComplete" + managedObject);
                MyCollectionListBean myEventListBean = new Gson().fromJson(managedObject, MyCollectionListBean.class);

                // Page 1 replaces the list and later pages append; e.g. 10 rows followed by a page
                // of 6 leave 16 in items.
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
                    //设置是否可以显示正在加载的图标
                    recyclerView.setNoMore(false);
                    //是否开启自动加载功能(非必要)
                    recyclerView.setLoadingMoreEnabled(true);
                }

                //当页面发生变化时重新设置
                if (currentPage != 1) {
                    // Newly loaded rows copy the select-all state, tagged "1" if the box is
                    // checked and "0" if not, so rows added after select-all are selected as well;
                    // these are the same objects just appended to items.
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
     * Receives the selected count as a decimal string under "message"; anything that is not an
     * integer makes parseInt throw. E.g. with 10 rows loaded, a count of 10 checks select-all, 4
     * unchecks it and shows 4 in the label, and 0 deactivates the cancel button and restores its
     * inactive color.
     */
    Handler handler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String size = bundle.getString("message");
            if (Integer.parseInt(size) > 0) {
                checkNumText.setText("已选择" + size + "项");
                // The comparison is with the rows loaded so far, not with the size of the whole
                // collection.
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
     * Sets the same tag on every row in the adapter's data list, "1" meaning selected; callers
     * must notify the adapter afterwards to redraw.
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
                // The box has already toggled by the time the click arrives, so its new state
                // decides every row's tag.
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
                // Joins the ids of the selected rows with commas; e.g. ids 7 and 31 give "7,31,"
                // and the trim below leaves "7,31". With no selection the string stays empty.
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
                        LogUtils.log(logTag, "onDataError" + CommonUtils.toJson(errorMessageEntity));
                        dismissLoading();
                    }

                    @Override
                    public void onSuccess(String managedObject) {
                        super.onSuccess(managedObject);
                        dismissLoading();
                        LogUtils.log(logTag, "onComplete" + managedObject);
                        // Once the removal succeeds, the list is reloaded from page 1, replacing
                        // items entirely.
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
