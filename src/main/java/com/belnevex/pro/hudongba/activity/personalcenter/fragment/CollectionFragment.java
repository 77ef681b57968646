/*
 * Shows the user's collected items in a two-column list that loads ten items per page. Tapping an
 * item passes its URL, title and id to CommonUtils.openWebViewWithTitle, unless delete mode is
 * active. The hosting MyCollectionActivity switches the mode by sending "delete" or any other
 * string to hdlTop. The adapter posts the selected count to hdlEdit, which updates the count
 * label, the select-all box and the cancel button. Selection is held in each bean's tag:
 * select-all writes "1" and unchecking writes "0". Cancelling sends the selected ids as a
 * comma-separated string and then reloads from page one.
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

public class CollectionFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "b";
    private XRecyclerView recyclerView;
    private MyCollectionAdapter adapter;
    private List<MyCollectionListBean.ListBean> collections;
    /**
     * Holds the page to request next. onLoadMore increments it before loading, while retry,
     * onRefresh and a successful cancel reset it to 1.
     */
    private int page = 1;
    private boolean editable = true;//非删除模式时才响应条目点击
    private MyCollectionActivity hActivity;
    private LinearLayout cancelLayout;
    private TextView selectedCountText, cancelButton;
    private CheckBox selectAllBox;
    private List<MyCollectionListBean.ListBean> selectedItems;
    private LoadingLayout loadingLayout;
    /**
     * Set true after a successful load that leaves the list non-empty, and false after an error, a
     * message or an empty list. hdlTop shows the cancel bar only when it is true.
     */
    private boolean hasMore = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment keeps this instance, with its fields such as page and collections,
        // when the host activity is recreated after a configuration change.
        setRetainInstance(true);
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.h5_layout, null);
        initView(rootView);
        initData();
        return rootView;
    }

    private void initView(View rootView) {
        // This list is the fragment's own copy, and setData hands it to the adapter after each
        // load. onItemClick indexes into it by position, so it must stay in step with what the
        // adapter shows.
        collections = new ArrayList<>();

        initLoadingLayout();

        recyclerView = (XRecyclerView) rootView.findViewById(R.id.recyclerView);

        cancelLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_cancel_collect);
        selectedCountText = (TextView) rootView.findViewById(R.id.check_num);
        selectAllBox = (CheckBox) rootView.findViewById(R.id.check_all);
        selectAllBox.setOnClickListener(this);

        cancelButton = (TextView) rootView.findViewById(R.id.text_cancel_collect);
        cancelButton.setOnClickListener(this);
        // hdlEdit makes the button clickable once the adapter reports at least one selected item.
        cancelButton.setClickable(false);//初始不可点击
        // The background must be a GradientDrawable for this cast to succeed. hdlEdit recolors
        // this same drawable when the selection changes between none and some.
        buttonBackground = (GradientDrawable) cancelButton.getBackground();

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setPullRefreshEnabled(false);
        // Pull-to-refresh is off and load-more is on, so later pages come from scrolling. Page-one
        // reloads come from initView, retry and the cancel flow.
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadCollections(page);
            }

            @Override
            public void onLoadMore() {
                // For example, after the first load page is 1, so the first load-more requests
                // page 2 and appends its items.
                page++;
                loadCollections(page);
            }
        });

        adapter = new MyCollectionAdapter(getActivity(), "h5");
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<MyCollectionListBean.ListBean>() {
            @Override
            public void onItemClick(View view, int position, MyCollectionListBean.ListBean bean) {
                // While delete mode has set editable to false, taps do not open the item's page.
                if (!editable) return;

                // The item is read from collections at the tapped position, not from the bean
                // argument, so collections must match the adapter's order.
                CommonUtils.openWebViewWithTitle(getActivity(), collections.get(position).getUrl(), "1"
                        , collections.get(position).getTitle(), collections.get(position).getId());
            }
        });

        page = 1;
        // Page one is requested as soon as the views are built. initData, called next, does
        // nothing.
        loadCollections(page);

        //管理状态点击事件
        hActivity = (MyCollectionActivity) getActivity();
        hActivity.setFirstTabHandler(hdlTop);

        // The adapter sends its selected count to hdlEdit, which keeps the footer controls in step
        // with the checked items.
        adapter.setHandler(hdlEdit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initLoadingLayout() {
        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.layout_loading);
        if (loadingLayout != null) {
            // The same status 4 is set again on retry, before the reload starts.
            loadingLayout.setStatus(4);
        }
        loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(View view) {
                if (loadingLayout != null) {
                    loadingLayout.setStatus(4);
                }
                // Retry reloads from page one only when AppStore holds a non-blank user id;
                // otherwise the layout is left at status 4.
                if (CommonUtils.isNotBlank(AppStore.getUserId())) {
                    page = 1;
                    loadCollections(page);
                }
            }
        });
    }

    private void loadCollections(final int page) {
        // The request uses the fixed "2509" and "1" arguments and a page size of 10. The final
        // page parameter shadows the field, so each callback sees the page it asked for.
        new PromotionListRequest("2509").loadPromotionList("1", page, 10, new GenericCallback<String>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(ResultErrorEntity error) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(error));

                // The error path uses status 2 and the message path below uses status 3. Both
                // paths reset the list's refresh and load-more state and clear hasMore, so a later
                // delete mode keeps the cancel bar hidden.
                loadingLayout.setStatus(2);

                recyclerView.reset();
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                hasMore = false;
            }

            @Override
            public void onMessage(String errorMsg) {
                loadingLayout.setStatus(3);

                recyclerView.reset();
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                hasMore = false;
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                recyclerView.reset();
                recyclerView.refreshComplete();
                LogUtils.log(TAG, "onComplete" + s);

                Gson gson = new Gson();
                MyCollectionListBean assistList = gson.fromJson(s, MyCollectionListBean.class);

                // Page one replaces the list, and later pages append to it. For example, page 1
                // with 10 items followed by page 2 with 4 items leaves 14 in collections.
                if (page == 1) {
                    //刷新
                    collections.clear();
                    collections.addAll(assistList.getList());
                } else {
                    //加载更多
                    collections.addAll(assistList.getList());
                }
                // The whole accumulated list is handed to the adapter each time, not just the new
                // page.
                adapter.setData(collections);

                // An empty result shows the empty state with a button that opens MainActivity with
                // tab extra "play_tab", and it hides the cancel bar.
                if (collections.size() == 0) {
                    loadingLayout.setStatus(1);
                    loadingLayout.setEmptyText("你还未收藏模板");
                    loadingLayout.setGotoButton("去逛逛", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            intent.putExtra("tab", "play_tab");
                            startActivity(intent);
                        }
                    });
                    hasMore = false;
                    cancelLayout.setVisibility(View.INVISIBLE);
                } else {
                    hasMore = true;
                    loadingLayout.setStatus(0);
                }

                // A hasNextPage of "0" marks the last page. Any other value clears the no-more
                // flag and re-enables load-more.
                if (assistList.getHasNextPage().equals("0")) {
                    recyclerView.setNoMore(true);
                } else {
                    recyclerView.setNoMore(false);
                    recyclerView.setLoadingMoreEnabled(true);
                }

                //判断全选是否被勾选
                if (page != 1) {
                    if (selectAllBox.isChecked()) {
                        for (int i = 0; i < assistList.getList().size(); i++) {
                            assistList.getList().get(i).setTag("1");
                        }
                    } else {
                        for (int i = 0; i < assistList.getList().size(); i++) {
                            assistList.getList().get(i).setTag("0");
                        }
                    }
                }
            }
        });
    }

    GradientDrawable buttonBackground = null;

    /**
     * 全部选中与取消全选
     */
    private void setAllTags(String flag) {
        // Writes the same tag to every item the adapter holds, then redraws the whole list.
        for (int i = 0; i < adapter.getDataList().size(); i++) {
            adapter.getDataList().get(i).setTag(flag);
        }
        adapter.notifyDataSetChanged();
    }

    //第一次tab的状态改变
    private Handler hdlTop = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String flag = msg.getData().getString("message");
            // Only the exact string "delete" enters delete mode; any other value returns to normal
            // mode.
            if (flag.equals("delete")) {
                //删除模式
                adapter.setMode("delete");
                if (hasMore) {
                    // The cancel bar appears only when the last load left at least one item.
                    cancelLayout.setVisibility(View.VISIBLE);
                } else {
                    cancelLayout.setVisibility(View.INVISIBLE);
                }

                editable = false;

                // Entering delete mode clears every selection, so no items are marked from an
                // earlier session.
                setAllTags("0");

            } else {
                //是取消编辑状态
                adapter.setMode("edit");
                cancelLayout.setVisibility(View.INVISIBLE);

                editable = true;
            }

            // Both branches change the adapter mode, so the list is redrawn either way.
            adapter.notifyDataSetChanged();

        }
    };
    //编辑状态中数量改变
    Handler hdlEdit = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String edit_count = msg.getData().getString("message");
            // The count arrives as a decimal string. For example, with 14 items loaded, "14"
            // checks select-all, while "3" shows "已选择3项", unchecks select-all, makes cancel
            // clickable and colors it theme_color_3. "0" shows "未选择" and disables cancel with
            // theme_color_2.
            if (Integer.parseInt(edit_count) > 0) {
                selectedCountText.setText("已选择" + edit_count + "项");
                if (Integer.parseInt(edit_count) == collections.size()) {
                    selectAllBox.setChecked(true);
                } else {
                    selectAllBox.setChecked(false);
                }

                cancelButton.setClickable(true);
                buttonBackground.setColor(getResources().getColor(R.color.theme_color_3));
            } else {
                selectedCountText.setText("未选择");
                selectAllBox.setChecked(false);
                cancelButton.setClickable(false);
                buttonBackground.setColor(getResources().getColor(R.color.theme_color_2));
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_all:
                // A CheckBox has already toggled before its click listener runs, so isChecked
                // gives the new state.
                if (selectAllBox.isChecked()) {
                    setAllTags("1");
                } else {
                    setAllTags("0");
                }
                break;
            case R.id.text_cancel_collect:
                //取消收藏
                StatisticsUtils.trackEvent("personal_collection_cancel");

                String tags = "";
                selectedItems = adapter.getSelected();
                for (MyCollectionListBean.ListBean selectedItem : selectedItems) {
                    // For example, ids 5 and 8 build "5,8,", and the trim below turns it into
                    // "5,8". With nothing selected, tags stays "" and is sent as is.
                    tags += selectedItem.getId() + ",";
                }
                if (tags.length() > 1) {
                    tags = tags.substring(0, tags.length() - 1);
                }

                // The loading view shown here is dismissed by whichever of onError, onMessage or
                // onSuccess runs.
                showLoading(true);
                new PromotionListRequest("2511").loadTemplates(tags, new GenericCallback<String>() {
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
                        dismissLoading();

                        // After a successful cancel, the list reloads from page one, so the
                        // removed items drop out and paging restarts.
                        page = 1;
                        loadCollections(page);
                    }
                });
                break;

        }
    }

    private void initData() {

    }
}
