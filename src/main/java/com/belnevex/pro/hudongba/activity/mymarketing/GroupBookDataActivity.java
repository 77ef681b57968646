/*
 * Shows the participants of one promotion as a paged, pull-to-refresh list, with a search box, a
 * filter drawer and an export menu. Every reload path (first display, refresh, load more, typing,
 * keyboard search, retry, drawer confirm and a write-off broadcast) goes through loadJoinList,
 * which reads the shared fields statusFilter and radioFilter and the search text. A page-1 load
 * bumps queryId so that late responses to an earlier query are dropped, while later pages append
 * to joinList, which the adapter displays. Choices made in the drawer only change the fields, and
 * the list reloads on confirm. Export sends the same filters and search text to
 * PromotionSearchRequest.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.adapter.GroupBookJoinAdapter;
import app.api.service.adapter.TagGridAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.request2.PromotionSearchRequest;
import app.api.service.request2.SignUpDataRequest;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.SignUpDataBean;

import com.google.gson.Gson;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.app.MainApplication;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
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
 * Acts as its own click listener for the export, filter, reset, confirm and drawer-close buttons,
 * as the search box's TextWatcher and as the radio group's change listener.
 */
public class GroupBookDataActivity extends BaseActivity implements TextWatcher,View.OnClickListener,RadioGroup.OnCheckedChangeListener {

    private Activity activity;
    private String promotionId;
    private LoadingLayout loadingLayout;
    private XRecyclerView recyclerView;
    /**
     * Page last requested; every page-1 load resets it to 1, and it is incremented before each
     * load-more request.
     */
    private int pageIndex = 1;
    /**
     * Generation counter for page-1 queries; handleResult discards a response whose captured value
     * no longer matches, so a slow answer to an older search or filter cannot overwrite a newer
     * list.
     */
    private int queryId = 0;
    private TextView exportButton;
    private EditText searchEdit;
    private TextView screenButton,closeDrawerButton,confirmButton,resetButton;
    private DrawerLayout drawerLayout;
    private LinearLayout rightPanel,filterLayout;
    private GridView statusGrid;
    private TagGridAdapter statusAdapter;
    private RadioGroup radioGroup;
    private RadioButton allRadio;
    private List<String> exportOptions;
    /**
     * Status sent with each request, set from the grid position: position 0 gives "-1", positions
     * 1 to 4 give "1" to "4", and any other position falls back to "-1".
     */
    private String statusFilter = "-1";
    /**
     * Backing list handed to joinListAdapter through setData; page 1 replaces its contents and
     * later pages append to it.
     */
    List<SignUpDataBean.JoinListBean> joinList = null;
    private GroupBookJoinAdapter joinListAdapter;
    /**
     * Radio value sent with requests: rb1, rb2 and rb3 give "-1", "0" and "1"; it starts as the
     * empty string and reset sets it back to that.
     */
    private String radioFilter ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_book_data);

        initView();
    }

    private void initView() {
        activity = this;
        initTitleBar("","拼团数据","");
        /** 监听核销广播*/
        IntentFilter filter = new IntentFilter("isWriteOff.action");
        // Registered here and unregistered in onDestroy, so write-off broadcasts trigger reloads
        // for the whole lifetime of the activity.
        registerReceiver(writeOffReceiver, filter);

        // Requires the launching intent to carry extras holding this key; if getExtras() returned
        // null, this line would throw.
        promotionId = getIntent().getExtras().getString("promotionId36");
        // The first load uses the unfiltered defaults (status "-1", empty radio and search text),
        // which is the combination handleResult treats as "nobody has joined" when the list comes
        // back empty.
        loadJoinList(promotionId,1,"-1","","");
        initLoadingLayout();

        joinList = new ArrayList<>();
        filterLayout = (LinearLayout) findViewById(R.id.shaixuan);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        joinListAdapter = new GroupBookJoinAdapter(activity);
        recyclerView.setAdapter(joinListAdapter);

        searchEdit = (EditText) findViewById(R.id.edit_search);
        searchEdit.addTextChangedListener(this);
        //键盘回车搜索监听
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning true consumes it, and
                // other actions return false so they keep their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Text that is blank or only whitespace does not query and shows a toast
                    // instead; non-blank text reloads page 1 and hides the keyboard.
                    if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        loadJoinList(promotionId, 1, statusFilter,radioFilter,searchEdit.getText().toString().trim());
                        DialogUtil.hideSoftInput(activity);
                    } else {
                        ToastUtils.showToast(activity, "请输入您想要搜索的内容");
                    }
                    return true;
                }
                return false;
            }
        });
        recyclerView.setLoadingListener(new LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1 with the current filters, which also starts a
                // new queryId generation.
                loadJoinList(promotionId,1,statusFilter,radioFilter,searchEdit.getText().toString().trim());
            }

            @Override
            public void onLoadMore() {
                // pageIndex is incremented before the request, so after page 1 the next call asks
                // for page 2; queryId is left unchanged, so the appended page passes the staleness
                // check unless a newer page-1 query has started.
                pageIndex++;
                loadJoinList(promotionId,pageIndex,statusFilter,radioFilter,searchEdit.getText().toString().trim());
            }
        });

        exportButton = (TextView) findViewById(R.id.export);
        screenButton = (TextView) findViewById(R.id.screen);
        exportButton.setOnClickListener(this);
        screenButton.setOnClickListener(this);

        // Tapping a row opens GroupBookDetailActivity for that participant.
        joinListAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View mView, int position, Object item) {
                openDetail(mView, position, (SignUpDataBean.JoinListBean) item);
            }

            /**
             * 跳转到详情页
             */
            public void openDetail(View mView, int position, SignUpDataBean.JoinListBean item) {
                Bundle bundle = new Bundle();
                // The detail screen receives the row's join id, its commanderType and a fixed
                // "from" value of "luck_draw".
                bundle.putString("joinPromotionId", item.getJoinId());
                bundle.putString("from", "luck_draw");
                bundle.putString("commanderType",item.commanderType);

                IntentUtils.startActivityWithBundle(activity, GroupBookDetailActivity.class, bundle);
            }
        });

        initExportOptions();
        initFilterDrawer();
    }

    /**
     * Loads one page of participants. Page 1 replaces the list and any other page appends to it;
     * the four filter arguments are sent to SignUpDataRequest as given.
     */
    private void loadJoinList(String promotionId, final int page, final String status, String radio, final String queryCondition) {
        // 重新从第一页加载时，分页页码也回到第一页
        if (page == 1) {
            pageIndex = 1;
            // Only page-1 loads start a new query generation; load-more calls keep the current
            // one.
            queryId++;
        }
        // Captured per request so the callback can compare it with queryId when the response
        // arrives. Example: after the first load, queryId is 1; typing "a" then "b" sends queries
        // 2 and 3, and if answer 2 arrives after answer 3 it no longer equals queryId 3 and is
        // ignored.
        final int query = queryId;
        SignUpDataRequest model = new SignUpDataRequest();
        model.loadSignUpData(promotionId, page, status, radio, queryCondition, new GenericCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result is cast to String and parsed with Gson into SignUpDataBean inside
                // handleResult.
                handleResult((String) result);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ResultErrorEntity error) {
                // On failure, the refresh and load-more indicators are stopped, the loading layout
                // is set to status 2, and the filter bar and export button are hidden.
                recyclerView.reset();
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                loadingLayout.setStatus(2);
                filterLayout.setVisibility(View.GONE);
                exportButton.setVisibility(View.GONE);
            }

            @Override
            public void onMessage(String msg) {
                // A message result ends the same way as an error, but sets loading status 3.
                recyclerView.reset();
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                loadingLayout.setStatus(3);
                filterLayout.setVisibility(View.GONE);
                exportButton.setVisibility(View.GONE);
            }

            public void handleResult(String result) {
                // Returns before touching any view or list when the response belongs to a
                // superseded query.
                if (query != queryId) return;
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                SignUpDataBean joinListBean = new Gson().fromJson(result,SignUpDataBean.class);
                // Page 1 replaces the list and passes the adapter the status filter that produced
                // it; later pages only append.
                if (page == 1) {
                    joinList.clear();
                    joinList.addAll(joinListBean.getJoinList());
                    joinListAdapter.setStatus(status);
                }else {
                    joinList.addAll(joinListBean.getJoinList());
                }
                if (joinList.size() == 0) {
                    // An empty result with no status filter and no search text means nobody has
                    // joined, so the filter bar is hidden; any other empty result shows the
                    // "nothing matched" view and leaves the filter bar as it was.
                    if (status.equals("-1") && queryCondition.equals("")) {
                        loadingLayout.setEmptyImage(R.mipmap.empty2);
                        loadingLayout.setEmptyText("暂无人参与");

                        filterLayout.setVisibility(View.GONE);
                    }else {
                        loadingLayout.setEmptyImage(R.mipmap.empty1);
                        loadingLayout.setEmptyText("没有筛选到符合条件的数据");
                    }
                    loadingLayout.setStatus(1);
                    exportButton.setVisibility(View.GONE);
                }else {
                    if (page == 1) {
                        // On page 1 the response's totalCount, noPayCount and noFinishCount are
                        // copied onto the first row only; later pages do not update them.
                        joinList.get(0).totalCounts = joinListBean.totalCount;
                        joinList.get(0).noPayCounts = joinListBean.noPayCount;
                        joinList.get(0).noFinishCounts = joinListBean.noFinishCount;
                    }
                    loadingLayout.setStatus(0);
                    exportButton.setVisibility(View.VISIBLE);
                    filterLayout.setVisibility(View.VISIBLE);
                }

                joinListAdapter.setData(joinList);
                // hasNextPage is compared as a string: "0" turns load-more off, and any other
                // value turns it back on.
                if (joinListBean.getHasNextPage().equals("0")) {
                    recyclerView.setNoMore(true);
                }else {
                    recyclerView.setNoMore(false);
                }
            }
        });
    }

    private void initLoadingLayout() {
        loadingLayout = (LoadingLayout) findViewById(R.id.layout_loading);
        //设置加载状态，网络加载
        if (loadingLayout != null) {
            // The layout starts in status 4 until a response or callback sets another status.
            loadingLayout.setStatus(4);
        }

        loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                if (loadingLayout != null) {
                    loadingLayout.setStatus(4);
                }
                //网络可用时重新加载
                if (CommonUtils.isNetworkAvailable(MainApplication.appContext)) {
                   // A retry loads page 1 with the current filters and search text only when a
                   // network is available. Otherwise the loading status set above stays in place.
                   loadJoinList(promotionId,1,statusFilter,radioFilter,searchEdit.getText().toString().trim());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickUtils.isRepeatClick(500) reports as repeats are ignored for all the
        // buttons routed here.
        if (ClickUtils.isRepeatClick(500)) return;
        switch (v.getId()) {
            case R.id.export:
                SelectDialog.show(activity, new SelectDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                // Option 0 exports with operate type "2507" (copy the download
                                // link) and an empty email.
                                requestExport("2507","");
                                break;
                            case 1:
                                DialogUtil2.showEditEmailDialog(activity, "请输入邮箱", "取消", "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The email dialog stays open on a blank or malformed
                                        // address; it closes only after a valid address has
                                        // started the "2508" export.
                                        if (! CommonUtils.isNotBlank(DialogUtil2.getInputText())){
                                            ToastUtils.showToast(activity,"请输入邮箱");
                                            return;
                                        }
                                        if (! CommonUtils.isEmail(DialogUtil2.getInputText())){
                                            ToastUtils.showToast(activity,"请输入正确格式的邮箱地址");
                                            return;
                                        }
                                        requestExport("2508",DialogUtil2.getInputText());
                                        DialogUtil2.dismissDialog();
                                    }
                                });
                                break;
                        }
                    }
                }, exportOptions);
                break;
            case R.id.screen:
                // Hides the keyboard before the filter panel slides in.
                DialogUtil.hideSoftInput(activity);
                drawerLayout.openDrawer(rightPanel);
                break;

            case R.id.reset:

                // Reset moves the grid selection back to the first tag by toggling each cell's
                // chosen and plain text views; the list is not reloaded until confirm.
                for (int i = 0; i < statusGrid.getCount(); i++) {
                    TextView textView_chose = (TextView) statusGrid.getChildAt(i).findViewById(R.id.text_tag_chose);
                    TextView textView = (TextView) statusGrid.getChildAt(i).findViewById(R.id.text_tag);
                    if (i == 0) {
                        textView_chose.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.GONE);
                    }else {
                        textView_chose.setVisibility(View.GONE);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                statusFilter = "-1";
                // setChecked may fire onCheckedChanged and set radioFilter to "-1"; assigning the
                // empty string afterwards makes that the final value.
                allRadio.setChecked(true);
                radioGroup.setVisibility(View.INVISIBLE);
                radioFilter = "";
                break;
            case R.id.confirm:
                // Confirm applies the drawer's current filters by reloading page 1 with the
                // current search text, then closes the drawer.
                pageIndex = 1;
                loadJoinList(promotionId,pageIndex,statusFilter,radioFilter,searchEdit.getText().toString().trim());
                drawerLayout.closeDrawer(rightPanel);
                break;
            case R.id.textView2:
                drawerLayout.closeDrawer(rightPanel);
                break;
        }
    }

    /**
     * 导出请求接口
     * @param operateType 2507复制下载链接   2508发送到邮箱
     */
    private void requestExport(String operateType, String receiveEmail) {
        PromotionSearchRequest model = new PromotionSearchRequest(operateType);
        // Uses the same filter fields and search text as the list requests, read at the moment of
        // export.
        model.searchPromotions(receiveEmail,promotionId,statusFilter,radioFilter,searchEdit.getText().toString().trim(), new GenericCallback() {
            @Override
            public void onSuccess(Object result) {
                handleExportResponse((String) result);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ResultErrorEntity error) {
                GroupBookDataActivity.this.showError(error);
            }

            @Override
            public void onMessage(String msg) {
                ToastUtils.showToast(activity,"网络不稳定，请稍后再试");
            }

            /**
             * 导出数据的处理
             */
            public void handleExportResponse(String result) {
                // Runs GenericCallback's own onSuccess with the raw result before parsing it.
                super.onSuccess(result);
                try {
                    JSONObject json = new JSONObject(result);
                    // The presence of exportUrl decides the branch. It is a path appended to
                    // ApiConfig.emptyDefault; when it is absent, the response is treated as the
                    // email case.
                    if (json.has("exportUrl")) {
                        //获取下载链接，并复制到剪贴板
                        String exportUrl = json.optString("exportUrl");
                        String url = ApiConfig.emptyDefault + exportUrl;
                        CommonUtils.copyToClipboard(activity,url,"");
                        ToastUtils.showToast(activity,"复制下载链接成功",2000);
                    }else {
                        //处理发送到邮箱
                        String mail = DialogUtil2.getInputText();
                        // The address shown is read back from DialogUtil2, not taken from
                        // receiveEmail.
                        ToastUtils.showToast(activity,"已发送到邮箱：\n"+mail+"\n如遇网络延迟，请耐心等待",3000);
                    }
                } catch (JSONException e) {
                    // A response that cannot be parsed as JSON is only logged; the user sees no
                    // toast.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化导出弹窗的选项
     */
    private void initExportOptions() {
        // The order matters, because positions 0 and 1 in the export dialog are mapped to these
        // two entries in onClick.
        exportOptions = new ArrayList<>();
        exportOptions.add("复制下载链接");
        exportOptions.add("发送到邮箱");
    }

    /**
     * 初始化筛选弹窗
     */
    private void initFilterDrawer() {
        closeDrawerButton = (TextView) findViewById(R.id.textView2);
        closeDrawerButton.setOnClickListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        resetButton = (TextView) findViewById(R.id.reset);
        confirmButton = (TextView) findViewById(R.id.confirm);
        resetButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        rightPanel = (LinearLayout) findViewById(R.id.right);
        ViewGroup.LayoutParams layoutParams = rightPanel.getLayoutParams();
        // Panel width is four fifths of the screen width, with the multiplication done before the
        // division; on a screen 1080 pixels wide this gives 1080 * 4 / 5 = 864 pixels.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels *4 / 5;
        rightPanel.setLayoutParams(layoutParams);

        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(this);

        statusGrid = (GridView) findViewById(R.id.gridView);
        List<String> list = new ArrayList<>();
        list.add("全部");
        list.add("待支付");
        list.add("待成团");
        list.add("待核销");
        list.add("已核销");
        // The order of these tags fixes the grid positions that the click handler maps to status
        // values.
        statusAdapter = new TagGridAdapter(activity, list);
        statusGrid.setAdapter(statusAdapter);
        allRadio = (RadioButton) findViewById(R.id.rb1);
        statusGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < statusGrid.getCount(); i++) {
                    TextView textView_chose = (TextView) statusGrid.getChildAt(i).findViewById(R.id.text_tag_chose);
                    TextView textView = (TextView) statusGrid.getChildAt(i).findViewById(R.id.text_tag);
                    if (position == i) {
                        textView_chose.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.GONE);
                    }else {
                        textView_chose.setVisibility(View.GONE);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                // Only position 3 shows the radio group. The other positions use INVISIBLE, which
                // keeps its space. Choosing any tag also sets the radio back to rb1.
                if (position == 3) {
                    radioGroup.setVisibility(View.VISIBLE);
                }else {
                    radioGroup.setVisibility(View.INVISIBLE);
                }
                allRadio.setChecked(true);

                // Example: tapping "待核销" at position 3 shows the radio group and sets statusFilter
                // to "3"; nothing is loaded until confirm.
                if (position == 0) {
                    statusFilter = "-1";
                }else if (position == 1) {
                    statusFilter = "1";
                }else if (position == 2) {
                    statusFilter = "2";
                }else if (position == 3) {
                    statusFilter = "3";
                }else if (position == 4) {
                    statusFilter = "4";
                }else {
                    statusFilter = "-1";
                }

            }
        });
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Reads the checked id from the group rather than from checkedId; an id outside rb1 to
        // rb3, such as -1 after a cleared check, leaves radioFilter unchanged.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.rb1:
                radioFilter = "-1";
                break;
            case R.id.rb2:
                radioFilter = "0";
                break;
            case R.id.rb3:
                radioFilter = "1";
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call made in initView.
        unregisterReceiver(writeOffReceiver);
    }
    /**
     * 广播接收，更新数据
     */
    private BroadcastReceiver writeOffReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A write-off reloads page 1 with the current filters and search text.
            loadJoinList(promotionId,1,statusFilter,radioFilter,searchEdit.getText().toString().trim());
        }
    };

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every text change reloads page 1, including deleting the text down to empty; responses
        // to earlier keystrokes that are still in flight are then dropped by the queryId check.
        loadJoinList(promotionId,1, statusFilter,radioFilter,searchEdit.getText().toString().trim());
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
