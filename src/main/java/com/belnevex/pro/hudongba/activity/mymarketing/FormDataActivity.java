/*
 * Shows the paged sign-up list for one promotion, whose id arrives as the "promotionId36" extra,
 * with pull-to-refresh, load-more, a search box and an export menu. Every load goes through
 * loadJoinList. A page-1 load resets pageIndex and bumps queryId, and the success callback drops
 * any response whose captured query number is no longer current, so an older search cannot
 * overwrite a newer one. Results collect in joinList, which is handed to H5JoinAdapter. Each
 * response also decides the empty-state view, up to three property tabs and whether more pages
 * exist. Export either copies a link or sends the list by email, reusing the current search text.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.adapter.H5JoinAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.H5DataBean;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.request2.PromotionSearchRequest;
import app.api.service.request2.SignUpDataRequest;

import com.google.gson.Gson;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.view.imagepicker.SelectDialog;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import com.belnevex.pro.hudongba.view.xrecylerview.LoadingListener;
import com.belnevex.pro.hudongba.view.xrecylerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：查看报名名单
 */

public class FormDataActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private static final String TAG = FormDataActivity.class.getSimpleName();
    /**
     * Last page asked for by load-more; loadJoinList sets it back to 1 whenever page 1 is
     * requested.
     */
    private int pageIndex = 1;
    /**
     * Generation counter for page-1 loads; each request captures its value so that successes from
     * superseded requests are ignored.
     */
    private int queryId = 0;
    private String promotionId;
    private View rootView;
    private XRecyclerView recyclerView;
    private LoadingLayout loadingLayout;
    /**
     * Rows loaded so far across all pages; a page-1 success clears and refills it, and later pages
     * append to it.
     */
    List<H5DataBean.JoinListBean> joinList = null;
    private H5JoinAdapter adapter;
    private TextView exportView;
    /**
     * Labels for the export dialog; positions 0 and 1 match the two cases handled in onClick.
     */
    private List<String> exportOptions;
    // 标签1,2,3
    private TextView tab1, tab2, tab3;
    // 最上面的标签区
    private LinearLayout tagLayout;
    // 主搜索框
    private LinearLayout searchLayout;
    // 搜索框
    private EditText searchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_form_data, null);
        setContentView(rootView);
        initMonitoring();
    }

    private void initMonitoring() {
        initTitleBar("", "报名数据", "");
        // getExtras() is read without a null check, so this screen must be started with extras;
        // the id is kept for every later load and export.
        promotionId = getIntent().getExtras().getString("promotionId36");
        // The first load uses status "-1", no filter and no search text, the same defaults every
        // other call in this class passes.
        loadJoinList(promotionId, 1, "-1", "", "");

        //初始化缺省图，正在加载
        initLoadingLayout();

        recyclerView = (XRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingListener(new LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 but keeps the current search text, so a pulled list
                // stays filtered.
                loadJoinList(promotionId, 1, "-1", "", searchEdit.getText().toString().trim());
            }

            @Override
            public void onLoadMore() {
                // The counter is advanced before the request is sent. Example: after pages 1 and 2
                // have loaded, the next load-more asks for page 3.
                pageIndex += 1;
                loadJoinList(promotionId, pageIndex, "-1", "", searchEdit.getText().toString().trim());
            }
        });
        // One list instance is created here and reused; loadJoinList clears and refills it rather
        // than replacing it.
        joinList = new ArrayList<>();
        adapter = new H5JoinAdapter(FormDataActivity.this);
        recyclerView.setAdapter(adapter);
        exportView = (TextView) findViewById(R.id.export);
        exportView.setOnClickListener(this);
        exportOptions = new ArrayList<>();
        exportOptions.add("复制下载链接");
        exportOptions.add("发送到邮箱");
        tagLayout = (LinearLayout) findViewById(R.id.tag);
        searchLayout = (LinearLayout) findViewById(R.id.search);
        tab1 = (TextView) findViewById(R.id.tab1);
        tab2 = (TextView) findViewById(R.id.tab2);
        tab3 = (TextView) findViewById(R.id.tab3);
        searchEdit = (EditText) findViewById(R.id.edit_search);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search IME action is consumed; returning false for other actions lets
                // the default handling run. Blank input shows a toast and sends nothing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        ToastUtils.showToast(FormDataActivity.this, "请输入您想要搜索的内容");
                        return true;
                    }
                    loadJoinList(promotionId, 1, "-1", "", searchEdit.getText().toString().trim());
                    DialogUtil.hideSoftInput(FormDataActivity.this);
                    return true;
                }
                return false;
            }
        });
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<H5DataBean.JoinListBean>() {
            @Override
            public void onItemClick(View view, int position, H5DataBean.JoinListBean data) {
                Bundle bundle = new Bundle();
                // Only the row's join id is passed on, under the key "joinPromotionId".
                bundle.putString("joinPromotionId", data.getJoinPromotionId());//活动
                IntentUtils.startActivityWithBundle(FormDataActivity.this, SignUpDetailActivity.class, bundle);
            }
        });
    }

    /**
     * Requests one page of sign-ups for the given status, filter and search text, then applies the
     * result to the list and the surrounding views. Example: queryId is 3, a search sends query 4
     * and a refresh then sends query 5. If the response to 4 arrives last, its success callback
     * sees 4 != 5 and returns without touching the list.
     */
    private void loadJoinList(String promotionId, final int page, final String status, String filter, final String searchText) {
        // 重新加载第一页时重置页码
        if (page == 1) {
            pageIndex = 1;
            // Bumping the counter invalidates every in-flight success, including load-more
            // requests that captured the old value.
            queryId++;
        }
        // Captured as a final local so the callback can compare it with the live queryId when the
        // response arrives.
        final int query = queryId;
        new SignUpDataRequest().loadSignUpData(promotionId, page, status, filter, searchText, new GenericCallback<String>() {
            @Override
            public void onSuccess(String content) {
                LogUtils.log(TAG, content);
                // The stale check runs before the refresh indicators are stopped, so a dropped
                // response leaves them to the request that is still current.
                if (query != queryId) return;
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                // getJoinList, getPropertyNameList and getHasNextPage are used below without null
                // checks, so the body is expected to carry all three.
                H5DataBean h5ResponseBean = new Gson().fromJson(content, H5DataBean.class);
                // Page 1 replaces the rows; any later page appends to them.
                if (page == 1) {
                    joinList.clear();
                    joinList.addAll(h5ResponseBean.getJoinList());
                } else {
                    joinList.addAll(h5ResponseBean.getJoinList());
                }
                // 没有数据
                if (joinList.size() == 0) {
                    // Only the unfiltered list (status "-1", empty search) shows the "nobody has
                    // joined yet" image; any status or search text shows the no-match image
                    // instead.
                    if (status.equals("-1") && searchText.equals("")) {
                        loadingLayout.setEmptyImage(R.mipmap.empty2);
                        loadingLayout.setEmptyText("暂无人参与");
                    } else {
                        loadingLayout.setEmptyImage(R.mipmap.empty1);
                        loadingLayout.setEmptyText("没有筛选到符合条件的数据");
                    }
                    // An empty result hides export, tabs and search together with the list.
                    loadingLayout.setStatus(1);
                    exportView.setVisibility(View.GONE);
                    tagLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                } else {
                    loadingLayout.setStatus(0);
                    exportView.setVisibility(View.VISIBLE);
                    tagLayout.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.VISIBLE);
                }

                // 初始化三个tab
                if (h5ResponseBean.getPropertyNameList().size() == 1) {
                    tab1.setText(h5ResponseBean.getPropertyNameList().get(0));
                    tab2.setVisibility(View.GONE);
                    tab3.setVisibility(View.GONE);
                } else if (h5ResponseBean.getPropertyNameList().size() == 2) {
                    tab1.setText(h5ResponseBean.getPropertyNameList().get(0));
                    tab2.setText(h5ResponseBean.getPropertyNameList().get(1));
                    tab2.setVisibility(View.VISIBLE);
                    tab3.setVisibility(View.GONE);
                } else {
                    tab1.setText(h5ResponseBean.getPropertyNameList().get(0));
                    tab2.setText(h5ResponseBean.getPropertyNameList().get(1));
                    tab2.setVisibility(View.VISIBLE);
                    tab3.setText(h5ResponseBean.getPropertyNameList().get(2));
                    tab3.setVisibility(View.VISIBLE);
                }

                // The same list instance is passed on each call, after it has been updated.
                adapter.setData(joinList);

                // A hasNextPage of "0" turns load-more off; any other value leaves it on.
                if (h5ResponseBean.getHasNextPage().equals("0")) {
                    recyclerView.setNoMore(true);
                } else {
                    recyclerView.setNoMore(false);
                }
            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                // This path does not compare the query number, so any failed request resets the
                // list view, stops both indicators, sets status 2 and hides export, tabs and
                // search.
                recyclerView.reset();
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                loadingLayout.setStatus(2);
                exportView.setVisibility(View.GONE);
                tagLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
            }

            @Override
            public void onMessage(String msg) {
                // Same handling as onError, but with status 3.
                recyclerView.reset();
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                loadingLayout.setStatus(3);
                exportView.setVisibility(View.GONE);
                tagLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Finds the loading layout, shows status 4 at first and wires its retry button.
     */
    private void initLoadingLayout() {
        loadingLayout = (LoadingLayout) findViewById(R.id.layout_loading);
        if (loadingLayout != null) {
            //刚加载的时候，状态为 正在加载...
            loadingLayout.setStatus(4);
        }
        loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                if (loadingLayout != null) {
                    loadingLayout.setStatus(4);
                }

                // Retry reloads page 1 with the current search only when AppStore holds a
                // non-blank user id; otherwise the layout stays at status 4.
                if (CommonUtils.isNotBlank(AppStore.getUserId())) {
                    loadJoinList(promotionId, 1, "-1", "", searchEdit.getText().toString().trim());
                }
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit, deletions included, reloads page 1 with the trimmed text, and the queryId
        // check keeps only the latest response. Clearing the box sends an empty search and brings
        // back the unfiltered list.
        loadJoinList(promotionId, 1, "-1", "", searchEdit.getText().toString().trim());
    }

    @Override
    public void onClick(View view) {
        // Clicks that ClickUtils reports as repeats within the 500 window are ignored.
        if (ClickUtils.isRepeatClick(500)) {
            return;
        }
        if (view.getId() == R.id.export) {
            SelectDialog.show(FormDataActivity.this, new SelectDialog.OnItemSelectListener() {
                @Override
                public void onItemSelect(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        // Position 0 exports with type "2507" and no email; a response carrying
                        // exportUrl takes the clipboard path in exportForm.
                        case 0:
                            //导出表单
                            exportForm("2507", "");
                            break;
                        case 1:
                            //导出表单
                            DialogUtil2.showEditEmailDialog(FormDataActivity.this, "请输入邮箱", "取消", "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!CommonUtils.isNotBlank(DialogUtil2.getInputText())) {
                                        ToastUtils.showToast(FormDataActivity.this, "请输入邮箱");
                                        return;
                                    }

                                    if (!CommonUtils.isEmail(DialogUtil2.getInputText())) {
                                        ToastUtils.showToast(FormDataActivity.this, "请输入正确格式的邮箱地址");
                                        return;
                                    }
                                    // The dialog closes only after the export request has been
                                    // sent.
                                    exportForm("2508", DialogUtil2.getInputText());
                                    DialogUtil2.dismissDialog();
                                }
                            });
                            break;
                    }
                }
            }, exportOptions);
        }
    }

    /**
     * Sends an export request of the given type for this promotion and the current search text, so
     * the export matches the filtered list. If the JSON response has exportUrl, the path is
     * prefixed with ApiConfig.emptyDefault and copied to the clipboard. Otherwise the email toast
     * is shown, with the address read back from DialogUtil2.getInputText().
     */
    private void exportForm(String type, String email) {
        PromotionSearchRequest searchRequest = new PromotionSearchRequest(type);
        searchRequest.searchPromotions(email, promotionId, "", "", searchEdit.getText().toString().trim(), new GenericCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.log(TAG, "onComplete" + s);
                super.onSuccess(s);
                try {
                    JSONObject o = new JSONObject(s);
                    // 导出到浏览器
                    if (o.has("exportUrl")) {
                        String exportUrl = o.optString("exportUrl");
                        // 复制到剪贴板
                        CommonUtils.copyToClipboard(FormDataActivity.this, ApiConfig.emptyDefault + exportUrl, "");
                        ToastUtils.showToast(FormDataActivity.this, "复制下载链接成功", 2000);
                        return;
                    }

                    // 发邮箱
                    ToastUtils.showToast(FormDataActivity.this, "已发送到邮箱：\n" + DialogUtil2.getInputText() + "\n如遇网络延迟，请耐心等待", 3000);

                } catch (JSONException e) {
                    // A body that cannot be parsed only prints the stack trace; the user sees no
                    // toast.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ResultErrorEntity error) {
                LogUtils.log(TAG, "onComplete" + CommonUtils.toJson(error));
                // showError comes from BaseActivity and receives the whole error entity.
                showError(error);
            }

            @Override
            public void onMessage(String msg) {
                ToastUtils.showToast(FormDataActivity.this, "网络不稳定，请稍后再试");
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
