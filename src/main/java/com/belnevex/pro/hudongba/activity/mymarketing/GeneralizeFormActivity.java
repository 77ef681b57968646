/*
 * Lists the form entries collected for one promotion in a paged XRecyclerView and lets the user
 * export them. The promotion comes from the promotionId36 extra. dataList is the one list the
 * adapter shows: the first load and a successful pull-to-refresh replace it, and load-more appends
 * to it. pageNum tracks the page last requested. Each response's am flag decides whether load-more
 * stays enabled, and the export button is visible only while the list has entries. Export offers
 * copying a download link or emailing the data; both go through PromotionSearchRequest with a type
 * code.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.adapter.GeneralizeFormAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.request2.PromotionSearchRequest;
import app.api.service.request.GeneralizeFormApi;
import app.api.service.entity.GeneralizeFormDataEnity;
import app.api.service.entity.ResultErrorEntity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.view.imagepicker.SelectDialog;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import com.belnevex.pro.hudongba.view.xrecylerview.LoadingListener;
import com.belnevex.pro.hudongba.view.xrecylerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GeneralizeFormActivity extends BaseActivity implements View.OnClickListener {

    private XRecyclerView recyclerView;

    private LoadingLayout loadingLayout;

    private List<GeneralizeFormDataEnity> dataList;//数据源

    /**
     * Page last requested, starting at 1. Load-more raises it before its request and lowers it
     * again on failure, so a failed page is requested again on the next scroll. Refresh sets it
     * back to 1 only when it succeeds.
     */
    private int pageNum = 1;

    private String promotionId;

    private LinearLayout tagLayout;

    private GeneralizeFormAdapter adapter;

    private TextView exportButton;

    /**
     * Labels for the export dialog. Their order matches the indexes handled in onClick: 0 copies
     * the link and 1 sends by email.
     */
    private List<String> menuItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generalize_form);
        dataList = new ArrayList<>();
        menuItems = new ArrayList<>();
        menuItems.add("复制下载链接");
        menuItems.add("发送到邮箱");
        initViews();
        loadFirstPage();
    }

    private void initViews() {
        initTitleBar("", "推广数据", "");

        promotionId = getIntent().getStringExtra("promotionId36");
        loadingLayout = (LoadingLayout) findViewById(R.id.layout_loading);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerView);
        exportButton = (TextView) findViewById(R.id.export);
        exportButton.setOnClickListener(this);

        tagLayout = (LinearLayout) findViewById(R.id.tag);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GeneralizeFormAdapter(this);
        recyclerView.setAdapter(adapter);
        // Load-more raises pageNum before calling loadNextPage, which reads it. Refresh always
        // asks for page 1 and leaves pageNum alone until it succeeds.
        recyclerView.setLoadingListener(new LoadingListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoadMore() {
                pageNum++;
                loadNextPage();//加载下一页
            }
        });

        // Retry runs loadFirstPage again with the current pageNum, which is 1 unless load-more has
        // already raised it.
        loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(View view) {
                loadFirstPage();
            }
        });
    }

    private void loadFirstPage() {
        GeneralizeFormApi formApi = new GeneralizeFormApi();
        // The request uses pageNum rather than a fixed 1. The callbacks move the LoadingLayout
        // through its numeric states, and on success it ends in either the empty state with its
        // image and text or the content state.
        formApi.getFormData(promotionId, pageNum + "", new GenericCallback<GeneralizeFormDataEnity>() {
            @Override
            public void onComplete() {
                loadingLayout.setStatus(4);
            }

            @Override
            public void onError(ResultErrorEntity errorEntity) {
                loadingLayout.setStatus(3);
            }

            @Override
            public void onMessage(String message) {
                loadingLayout.setStatus(3);
            }

            @Override
            public void onPageLoaded(String am, List<GeneralizeFormDataEnity> list) {
                dataList.clear();
                dataList.addAll(list);
                adapter.setData(dataList);
                // An empty first page hides the export button and does not change the no-more
                // flag.
                if (dataList.size() <= 0) {
                    loadingLayout.setEmptyImage(R.mipmap.empty2);
                    loadingLayout.setEmptyText("暂无人参与");
                    loadingLayout.setStatus(1);
                    exportButton.setVisibility(View.GONE);
                } else {
                    loadingLayout.setStatus(0);
                    exportButton.setVisibility(View.VISIBLE);
                    // For example, am "1" keeps load-more enabled; any other value, such as "0",
                    // marks the end of the list.
                    if (am.equals("1")) {//还有更多
                        recyclerView.setNoMore(false);
                    } else {//没有更多
                        recyclerView.setNoMore(true);
                    }
                }
            }
        });
    }

    /**
     * 加载下一页
     */
    public void loadNextPage() {
        GeneralizeFormApi formApi = new GeneralizeFormApi();
        formApi.getFormData(promotionId, pageNum + "", new GenericCallback<GeneralizeFormDataEnity>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ResultErrorEntity errorEntity) {
                recyclerView.loadMoreComplete();
                // Undoes the increment made in onLoadMore, so the same page is requested the next
                // time.
                pageNum--;
            }

            @Override
            public void onMessage(String message) {
                recyclerView.loadMoreComplete();
                pageNum--;
            }

            @Override
            public void onPageLoaded(String am, List<GeneralizeFormDataEnity> list) {
                recyclerView.loadMoreComplete();
                // The new page is added to the end of the shared dataList, and the whole list is
                // handed to the adapter again.
                dataList.addAll(list);
                adapter.setData(dataList);
                if (dataList.size() == 0) {
                    exportButton.setVisibility(View.GONE);
                } else {
                    exportButton.setVisibility(View.VISIBLE);
                }

                if (am.equals("1")) {//还有更多
                    recyclerView.setNoMore(false);
                } else {//没有更多
                    recyclerView.setNoMore(true);
                }
            }
        });
    }

    /**
     * 刷新列表
     */
    public void refreshList() {
        GeneralizeFormApi formApi = new GeneralizeFormApi();
        formApi.getFormData(promotionId, "1", new GenericCallback<GeneralizeFormDataEnity>() {
            @Override
            public void onComplete() {
                recyclerView.refreshComplete();
            }

            @Override
            public void onError(ResultErrorEntity errorEntity) {
                recyclerView.refreshComplete();
                // A failed refresh keeps the old list, so the button follows whatever is still
                // shown.
                exportButton.setVisibility(dataList.size() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onMessage(String message) {
                recyclerView.refreshComplete();
                exportButton.setVisibility(dataList.size() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPageLoaded(String am, List<GeneralizeFormDataEnity> list) {
                recyclerView.refreshComplete();
                // A successful refresh loads page 1, so it resets pageNum and replaces the list
                // instead of adding to it.
                pageNum = 1;
                dataList.clear();
                dataList.addAll(list);
                // Unlike the other two loads, this only notifies the adapter; the list is not
                // passed to it again through setData.
                adapter.notifyDataSetChanged();
                if (dataList.size() == 0) {
                    exportButton.setVisibility(View.GONE);
                } else {
                    exportButton.setVisibility(View.VISIBLE);
                }
                if (am.equals("1")) {//还有更多
                    recyclerView.setNoMore(false);
                } else {//没有更多
                    recyclerView.setNoMore(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.export:
                // The dialog is built from menuItems on every tap of the export button.
                SelectDialog.show(this, new SelectDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(AdapterView<?> adapterView, View view, int i, long l) {
                        switch (i) {
                            case 0:
                                // Copying the link needs no address, so an empty email is sent.
                                exportData("2522","");
                                break;
                            case 1:
                                DialogUtil2.showEditEmailDialog(GeneralizeFormActivity.this, "请输入邮箱", "取消", "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The email dialog stays open until the input is non-blank
                                        // and passes CommonUtils.isEmail. Only then is the export
                                        // sent and the dialog closed.
                                        if (!CommonUtils.isNotBlank(DialogUtil2.getInputText())) {
                                            ToastUtils.showToast(GeneralizeFormActivity.this, "请输入邮箱");
                                            return;
                                        }
                                        if (!CommonUtils.isEmail(DialogUtil2.getInputText())) {
                                            ToastUtils.showToast(GeneralizeFormActivity.this, "请输入正确格式的邮箱地址");
                                            return;
                                        }
                                        exportData("2521", DialogUtil2.getInputText());
                                        DialogUtil2.dismissDialog();
                                    }
                                });
                                break;
                        }
                    }
                }, menuItems);
                break;
        }
    }

    /**
     * export 2522--复制下载链接  2521--发送到邮箱
     */
    public void exportData(final String type, String email) {
        PromotionSearchRequest exportDataApi = new PromotionSearchRequest(type);
        // The type code is given to the PromotionSearchRequest constructor, and the three
        // remaining search arguments are passed as empty strings.
        exportDataApi.searchPromotions(email, promotionId, "", "", "", new GenericCallback() {
            @Override
            public void onSuccess(Object result) {
                // The raw result is cast to String and passed to the String overload below, which
                // does the handling.
                onSuccess((String) result);
            }

            @Override
            public void onComplete() {
                showLoading(false);
            }

            @Override
            public void onError(ResultErrorEntity errorEntity) {
                dismissLoading();
            }

            @Override
            public void onMessage(String message) {
                dismissLoading();
            }

            public void onSuccess(String message) {
                dismissLoading();
                try {
                    // For email, the toast reads the address back from the dialog's input, not
                    // from the email parameter.
                    if (type.equals("2521")) {
                        ToastUtils.showToast(GeneralizeFormActivity.this, "已发送到邮箱：\n" + DialogUtil2.getInputText() + "\n如遇网络延迟，请耐心等待");
                    } else {
                        // For the link type, the result is parsed as a JSON object. A parse
                        // failure is caught below and only printed, so the user sees no message.
                        JSONObject object = new JSONObject(message);
                        if (object.has("exportUrl")) {
                            String exportUrl = object.optString("exportUrl");
                            // The server returns an absolute exportUrl, and the copied link is
                            // emptyDefault plus that value. Without the key, nothing is copied
                            // and no toast appears.
                            CommonUtils.copyToClipboard(GeneralizeFormActivity.this,ApiConfig.emptyDefault + exportUrl, "");
                            ToastUtils.showToast(GeneralizeFormActivity.this, "复制下载链接成功",2000);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
