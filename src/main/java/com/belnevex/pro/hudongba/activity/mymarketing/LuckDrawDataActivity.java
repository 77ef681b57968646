/*
 * Shows the sign-up list of one lottery promotion, paged and filtered, and exports it. Every
 * reload goes through loadJoinList, which takes the promotion id from the intent plus the shared
 * filter fields prizeStatus and checkStatus and the search text. The drawer, the search box,
 * pull-to-refresh, retry and a write-off broadcast all feed it. Drawer taps only change the filter
 * fields, and the list reloads when confirm is pressed. Each page-1 request bumps queryId so that
 * late replies for superseded queries are dropped, and sendExport reuses the same filter fields to
 * request a download link or an email export.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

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
import android.util.DisplayMetrics;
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
import app.api.service.adapter.SignUpListAdapter;
import app.api.service.adapter.TagGridAdapter;
import app.api.service.request2.PromotionSearchRequest;
import app.api.service.request2.SignUpDataRequest;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.SignUpDataBean;

import com.google.gson.Gson;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.view.imagepicker.SelectDialog;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import com.belnevex.pro.hudongba.view.xrecylerview.XRecyclerView;
import com.belnevex.pro.hudongba.view.xrecylerview.LoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckDrawDataActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, TextWatcher {

    private static final String TAG = "LuckDrawDataActivity";
    private TextView closeView;
    private RadioButton allRadio;
    private DrawerLayout drawerLayout;
    private TextView resetView;
    private LinearLayout filterLayout;
    private LinearLayout rightPanel;
    private TextView exportView;
    private TextView screenView;
    private TextView confirmView;
    private GridView tagGrid;
    private RadioGroup radioGroup;
    private TagGridAdapter tagAdapter;
    private SignUpListAdapter joinAdapter;
    private EditText searchEdit;
    private XRecyclerView recyclerView;
    /**
     * Page last requested. loadJoinList resets it to its page argument, and onLoadMore adds one
     * before asking for the next page.
     */
    private int pageIndex = 1;
    /**
     * Counter bumped on each page-1 request. A reply is applied only if no page-1 request has
     * started since its own.
     */
    private int queryId = 0;
    private String promotionId;
    /**
     * Prize filter sent with each request. It is -1 by default and after reset; otherwise it is
     * set from the tapped tag (0, 2 or 1 for the second to fourth tag).
     */
    private String prizeStatus = "-1";
    /**
     * Rows accumulated across pages. Page 1 replaces the content, later pages append, and the
     * adapter is given this same list after each reply.
     */
    List<SignUpDataBean.JoinListBean> joinList = null;
    /**
     * Check filter: empty at start and after reset, then -1, 0 or 1 from the radio group.
     */
    private String checkStatus = "";
    /**
     * Labels of the export dialog. Their order must match positions 0 and 1 handled in onClick.
     */
    private List<String> exportOptions;
    private LoadingLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_luck_draw_data);
        initMonitoring();
    }

    private void initMonitoring() {
        initTitleBar("", "报名数据", "");
        IntentFilter intentFilter = new IntentFilter("isWriteOff.action");
        registerReceiver(isWrite, intentFilter);
        // getExtras() is dereferenced directly, so this screen must be started with a bundle
        // holding promotionId36.
        promotionId = getIntent().getExtras().getString("promotionId36");
        // First load uses the default filters: page 1, prize -1, no check filter and no keyword.
        loadJoinList(promotionId, 1, "-1", "", "");
        initLoading();
        joinList = new ArrayList<>();
        filterLayout = (LinearLayout) findViewById(R.id.shaixuan);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //加载更多和下拉刷新
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        joinAdapter = new SignUpListAdapter(LuckDrawDataActivity.this);
        recyclerView.setAdapter(joinAdapter);
        searchEdit = (EditText) findViewById(R.id.edit_search);
        //监听输入框
        searchEdit.addTextChangedListener(this);

        //键盘搜索键事件
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // An empty or whitespace-only query is refused with a toast and sends no
                    // request; clearing the box still reloads through onTextChanged.
                    if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        ToastUtils.showToast(LuckDrawDataActivity.this, "请输入您想要搜索的内容");
                        return true;
                    } else {
                        loadJoinList(promotionId, 1, prizeStatus, checkStatus, searchEdit.getText().toString().trim());
                    }
                    DialogUtil.hideSoftInput(LuckDrawDataActivity.this);
                    return true;
                }
                return false;
            }
        });
        recyclerView.setLoadingListener(new LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1, which also bumps queryId inside
                // loadJoinList.
                loadJoinList(promotionId, 1, prizeStatus, checkStatus, searchEdit.getText().toString().trim());
            }

            @Override
            public void onLoadMore() {
                // Example: after page 1, pageIndex becomes 2 and page 2 is appended. A page-1
                // reload in between sets it back to 1.
                pageIndex += 1;
                loadJoinList(promotionId, pageIndex, prizeStatus, checkStatus, searchEdit.getText().toString().trim());
            }
        });
        exportView = (TextView) findViewById(R.id.export);
        screenView = (TextView) findViewById(R.id.screen);
        exportView.setOnClickListener(this);
        screenView.setOnClickListener(this);

        joinAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SignUpDataBean.JoinListBean>() {
            @Override
            public void onItemClick(View view, int position, SignUpDataBean.JoinListBean item) {
                //跳转查看报名详情
                Bundle b = new Bundle();
                // Opens the detail screen for the tapped row, keyed by its join id.
                b.putString("joinPromotionId", item.getJoinId());
                IntentUtils.startActivityWithBundle(LuckDrawDataActivity.this, SignUpDetailActivity.class, b);
            }
        });

        initExportOptions();
        initDrawer();
    }

    /**
     * 查看报名情况
     */
    private void loadJoinList(final String promotionId, final int page, final String prizeStatus, final String checkStatus, final String keyword) {
        // The parameters shadow the fields, so the callback judges the empty state by the filters
        // this request was sent with, not by later edits.
        pageIndex = page;
        // Example: typing a and then ab sends two page-1 requests with query 2 and query 3. When
        // the reply for a arrives, 2 no longer equals queryId 3, so it is dropped. Load-more
        // requests keep the current id, so their replies are kept unless a page-1 request starts
        // meanwhile.
        if (page == 1) queryId++;
        final int query = queryId;
        SignUpDataRequest signUpDataRequest = new SignUpDataRequest();
        signUpDataRequest.loadSignUpData(promotionId, page, prizeStatus, checkStatus, keyword, new GenericCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.log(TAG, result);
                if (query != queryId) return;
                // Both completion calls run whatever kind of load this was, ending either the
                // refresh or the load-more indicator.
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                SignUpDataBean signUpDataBean = new Gson().fromJson(result, SignUpDataBean.class);
                if (page == 1) {
                    joinList.clear();
                    joinList.addAll(signUpDataBean.getJoinList());
                } else {
                    joinList.addAll(signUpDataBean.getJoinList());
                }
                // On an empty result, status 1 is set with an image and text chosen by the branch
                // below, and export is hidden because there is nothing to export. The filter bar
                // is hidden only in the unfiltered case.
                if (joinList.size() == 0) {
                    //prizeStatus为默认值(-1)且没有搜索内容时，表示还没有人参与活动
                    if (prizeStatus.equals("-1") && keyword.equals("")) {
                        loadingLayout.setEmptyImage(R.mipmap.empty2);
                        loadingLayout.setEmptyText("暂无人参与");
                        filterLayout.setVisibility(View.GONE);
                    } else {
                        loadingLayout.setEmptyImage(R.mipmap.empty1);
                        loadingLayout.setEmptyText("没有筛选到符合条件的数据");
                    }
                    loadingLayout.setStatus(1);
                    exportView.setVisibility(View.GONE);
                } else {
                    // When rows are present, export and the filter bar are shown again, undoing an
                    // earlier empty or failed state.
                    loadingLayout.setStatus(0);
                    exportView.setVisibility(View.VISIBLE);
                    filterLayout.setVisibility(View.VISIBLE);
                }
                joinAdapter.setData(joinList);
                // The server flags the last page with hasNextPage "0"; any other value keeps
                // load-more enabled.
                if (signUpDataBean.getHasNextPage().equals("0")) {
                    recyclerView.setNoMore(true);
                } else {
                    recyclerView.setNoMore(false);
                }
            }

            @Override
            public void onMessage(String message) {
                //没有网络
                recyclerView.reset();
                // On a failure the loaded rows are left as they were. Only the loading layout
                // switches, to status 3 here, and the filter bar and export are hidden.
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                loadingLayout.setStatus(3);
                filterLayout.setVisibility(View.GONE);
                exportView.setVisibility(View.GONE);
            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                //数据请求有误
                recyclerView.reset();
                // Same handling as the network case above, but the loading layout gets status 2.
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                loadingLayout.setStatus(2);
                filterLayout.setVisibility(View.GONE);
                exportView.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void initLoading() {
        loadingLayout = (LoadingLayout) findViewById(R.id.layout_loading);

        // Status 4 is shown until a reply arrives; retry sets it again before reloading.
        if (null != loadingLayout) loadingLayout.setStatus(4);

        loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                if (null != loadingLayout) loadingLayout.setStatus(4);
                // Retry reloads page 1 with the current filters and search text, and only when a
                // user id is stored. Otherwise the layout stays in status 4.
                if (CommonUtils.isNotBlank(AppStore.getUserId())) {
                    loadJoinList(promotionId, 1, prizeStatus, checkStatus, searchEdit.getText().toString().trim());
                }
            }
        });
    }

    private void initExportOptions() {
        exportOptions = new ArrayList<>();
        exportOptions.add("复制下载链接");
        exportOptions.add("发送到邮箱");
    }

    private void initDrawer() {
        //关闭页面的控件
        closeView = (TextView) findViewById(R.id.textView2);
        closeView.setOnClickListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        //重置按钮和确认按钮
        resetView = (TextView) findViewById(R.id.reset);
        confirmView = (TextView) findViewById(R.id.confirm);
        resetView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        //计算布局的宽度
        rightPanel = (LinearLayout) findViewById(R.id.right);
        ViewGroup.LayoutParams params = rightPanel.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The drawer panel takes four fifths of the screen width; for example, 1080 px gives 864
        // px.
        params.width = 4 * dm.widthPixels / 5;
        rightPanel.setLayoutParams(params);
        //筛选
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(this);
        tagGrid = (GridView) findViewById(R.id.gridView);
        //4标签
        List<String> tags = new ArrayList<>();
        tags.add("全部");
        tags.add("未开奖");
        tags.add("未中奖");
        tags.add("已中奖");

        tagAdapter = new TagGridAdapter(LuckDrawDataActivity.this, tags);
        tagGrid.setAdapter(tagAdapter);
        //点击标签，右侧radio状态变化
        allRadio = (RadioButton) findViewById(R.id.rb1);
        tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getChildAt indexes the grid's laid-out children, so the highlighting relies on
                // every tag cell being on screen. The chosen cell shows its highlighted text view
                // and the others show their grey one.
                for (int i = 0; i < tagGrid.getCount(); i++) {
                    TextView tagChose = (TextView) tagGrid.getChildAt(i).findViewById(R.id.text_tag_chose);
                    TextView tagGray = (TextView) tagGrid.getChildAt(i).findViewById(R.id.text_tag);
                    if (position == i) {
                        tagChose.setVisibility(View.VISIBLE);
                        tagGray.setVisibility(View.GONE);
                    } else {
                        tagChose.setVisibility(View.GONE);
                        tagGray.setVisibility(View.VISIBLE);
                    }
                }
                //控制第四项时右测单选框的显示和隐藏
                if (position == 3) {
                    radioGroup.setVisibility(View.VISIBLE);
                } else {
                    radioGroup.setVisibility(View.INVISIBLE);
                }
                // Each tap puts the radio group back on rb1. If that changes the checked button,
                // onCheckedChanged sets checkStatus to -1.
                allRadio.setChecked(true);
                //设置筛选的时候请求参数的值
                if (position == 0) {
                    prizeStatus = "-1";
                } else if (position == 1) {
                    prizeStatus = "0";
                } else if (position == 2) {
                    prizeStatus = "2";
                } else if (position == 3) {
                    prizeStatus = "1";
                } else {
                    // Any other position falls back to no prize filter. Nothing is reloaded here;
                    // the new value takes effect on confirm.
                    prizeStatus = "-1";
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A click flagged by ClickUtils.isRepeatClick(500L) is ignored, for every button handled
        // below.
        if (ClickUtils.isRepeatClick(500L)) {
            return;
        }
        switch (v.getId()) {
            //导出
            case R.id.export:
                //弹出导出到哪里的弹窗
                SelectDialog.show(this, new SelectDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                //复制下载链接
                                sendExport("2507", "");
                                break;

                            case 1:
                                //弹出输入框，点击确定时校验输入的邮箱
                                DialogUtil2.showEditEmailDialog(LuckDrawDataActivity.this, "请输入邮箱", "取消", "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //先判断输入不能为空
                                        if (!CommonUtils.isNotBlank(DialogUtil2.getInputText())) {
                                            ToastUtils.showToast(LuckDrawDataActivity.this, "请输入邮箱");
                                        } else if (!CommonUtils.isEmail(DialogUtil2.getInputText())) {
                                            ToastUtils.showToast(LuckDrawDataActivity.this, "请输入正确格式的邮箱地址");
                                        } else {
                                            // Only a non-blank, well-formed address is sent, and
                                            // only then does the dialog close. Invalid input
                                            // leaves it open with a toast.
                                            sendExport("2508", DialogUtil2.getInputText());
                                            DialogUtil2.dismissDialog();
                                        }
                                    }
                                });
                                break;
                        }
                    }
                }, exportOptions);
                break;
            //筛选
            case R.id.screen:
                //滑动之前，键盘要隐藏
                DialogUtil.hideSoftInput(this);
                drawerLayout.openDrawer(rightPanel);
                break;
            //右测关闭按钮
            case R.id.textView2:
                drawerLayout.closeDrawer(rightPanel);
                break;
            //重置筛选条件
            case R.id.reset:
                // Moves the highlight back to the first tag, the same way the tag click handler
                // does.
                for (int i = 0; i < tagGrid.getCount(); i++) {
                    TextView tagChose = (TextView) tagGrid.getChildAt(i).findViewById(R.id.text_tag_chose);
                    TextView tagGray = (TextView) tagGrid.getChildAt(i).findViewById(R.id.text_tag);
                    if (i == 0) {
                        tagChose.setVisibility(View.VISIBLE);
                        tagGray.setVisibility(View.GONE);
                    } else {
                        tagChose.setVisibility(View.GONE);
                        tagGray.setVisibility(View.VISIBLE);
                    }
                }
                // Reset only restores the filter fields and drawer widgets; the list reloads when
                // confirm is pressed.
                prizeStatus = "-1";
                allRadio.setChecked(true);
                radioGroup.setVisibility(View.INVISIBLE);
                // This assignment comes after allRadio.setChecked, whose listener may have stored
                // -1, so the value left after reset is the empty string.
                checkStatus = "";
                break;
            //确定的时候，重新请求接口
            case R.id.confirm:
                // Confirm applies the pending filters as a new page-1 query, which also drops any
                // reply still pending for the old filters.
                pageIndex = 1;
                loadJoinList(promotionId, pageIndex, prizeStatus, checkStatus, searchEdit.getText().toString().trim());
                drawerLayout.closeDrawer(rightPanel);
                break;
        }
    }

    /**
     * 导出报名数据：2507复制下载链接，2508发送到邮箱
     */
    private void sendExport(String exportCode, String inputMail) {
        // The export code picks the request type. The filters sent are the field values at click
        // time, including the current search text.
        PromotionSearchRequest searchExportRequest = new PromotionSearchRequest(exportCode);
        searchExportRequest.searchPromotions(inputMail, promotionId, prizeStatus, checkStatus, searchEdit.getText().toString().trim(), new GenericCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.log(TAG, "onComplete" + result);
                super.onSuccess(result);
                //返回下载链接时复制链接，否则提示已发送到邮箱
                try {
                    JSONObject object = new JSONObject(result);
                    // A reply with exportUrl is the copy-link case: the URL is prefixed with
                    // ApiConfig.emptyDefault and put on the clipboard. Any other reply is taken as
                    // the email case, and the toast shows the address last entered in the dialog.
                    if (object.has("exportUrl")) {
                        String exportUrl = object.optString("exportUrl");
                        CommonUtils.copyToClipboard(LuckDrawDataActivity.this, ApiConfig.emptyDefault + exportUrl, "");
                        ToastUtils.showToast(LuckDrawDataActivity.this, "复制下载链接成功", 2000);
                    } else {
                        ToastUtils.showToast(LuckDrawDataActivity.this, "已发送到邮箱：\n" + DialogUtil2.getInputText() + "\n如遇网络延迟，请耐心等待", 3000);
                    }
                } catch (JSONException e) {
                    // An unparseable reply is only printed, and no toast is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                showError(resultErrorEntity);
            }

            @Override
            public void onMessage(String message) {
                ToastUtils.showToast(LuckDrawDataActivity.this, "网络不稳定，请稍后再试");
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 中奖状态切换
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The checked id is read from the group rather than from the callback argument, and ids
        // other than rb1 to rb3 leave checkStatus unchanged. Like the tags, this only stores the
        // filter until confirm.
        int id = radioGroup.getCheckedRadioButtonId();
        switch (id) {
            case R.id.rb1:
                checkStatus = "-1";
                break;
            case R.id.rb2:
                checkStatus = "0";
                break;
            case R.id.rb3:
                checkStatus = "1";
                break;
        }
    }

    /**
     * Registered in initMonitoring for isWriteOff.action and unregistered in onDestroy. The
     * write-off detail screen broadcasts that action after a successful write-off.
     */
    private BroadcastReceiver isWrite = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A write-off reloads page 1 with the current filters and search text.
            loadJoinList(promotionId, 1, prizeStatus, checkStatus, searchEdit.getText().toString().trim());
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(isWrite);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit, including clearing the box, sends a new page-1 query, and queryId keeps only
        // the reply for the latest text.
        loadJoinList(promotionId, 1, prizeStatus, checkStatus, searchEdit.getText().toString().trim());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
