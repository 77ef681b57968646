/*
 * Lists the user's notices page by page, lets each one expand and be marked read, and offers a
 * mark-all-read action from the title bar. Paging runs on the cursor lastNoticeId: loadFirstPage
 * and the load-more handler initMonitoring both request notices after it, append the page to the
 * shared notices list and move the cursor to the last loaded noticeId. unreadCount starts from the
 * "allCount" intent extra, is lowered only after the server accepts a mark-read call, and decides
 * whether the title button opens the confirm dialog or a no-unread hint.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.api.service.adapter.NoticeListAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.request2.NoticeListRequest;
import app.api.service.request2.UserNoticeRequest;
import app.api.service.entity.NoticeListEntity;
import app.api.service.entity.ResultErrorEntity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import com.belnevex.pro.hudongba.view.xrecylerview.XRecyclerView;
import com.belnevex.pro.hudongba.view.xrecylerview.LoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知
 */

public class NoticeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Paging cursor: "0" asks for the first page; after each non-final page it holds the noticeId
     * of the last loaded item.
     */
    private String lastNoticeId = "0";
    private LoadingLayout loadingLayout;
    private XRecyclerView noticeList;
    private NoticeListAdapter noticeAdapter;
    /**
     * The single list handed to the adapter; every page is appended here, and the positions in the
     * click callbacks index into it.
     */
    private List<NoticeListEntity> notices;
    /**
     * Unread total that only chooses what the title-bar button does; markNoticeRead is what lowers
     * it.
     */
    private int unreadCount;
    private TextView skipButton;
    //标记已读的code
    private String readAllCode = "2515";
    private String readOneCode = "2514";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        notices = new ArrayList<>();
        readAllCountFromIntent();
        initViews();
        loadFirstPage();
    }

    private void readAllCountFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is absent, which makes the title button show the
            // no-unread hint.
            unreadCount = intent.getIntExtra("allCount", 0);
        }
    }

    private void initViews() {
        initTitleBar("", "通知", "全部已读");
        skipButton = findViewById(R.id.btn_title_bar_skip);
        loadingLayout = findViewById(R.id.layout_loading);
        noticeList = findViewById(R.id.listView);
        noticeList.setLayoutManager(new LinearLayoutManager(this));
        noticeAdapter = new NoticeListAdapter(this);
        noticeList.setAdapter(noticeAdapter);
        // Only load-more is wired; with pull-to-refresh off, the list never restarts from the
        // first page by gesture.
        noticeList.setPullRefreshEnabled(false);
        noticeList.setLoadingListener(new LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                initMonitoring();
            }
        });
        loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                // Retry reuses lastNoticeId, which moves only on a successful page, so a failed
                // first load is requested again from "0" and appended to notices.
                loadFirstPage();
            }
        });
        noticeAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<NoticeListEntity>() {
            @Override
            public void onItemClick(View view, int position, NoticeListEntity data) {
                // isOpen flips between "1" and "0" on each tap, so a second tap collapses what the
                // first expanded.
                if (notices.get(position).isOpen.equals("1")) {
                    notices.get(position).isOpen = "0";
                } else {
                    notices.get(position).isOpen = "1";
                }
                // The read flag is set locally before the request so the item redraws as read at
                // once; the unread count waits for the server's success callback.
                if (notices.get(position).isRead.equals("0")) {
                    notices.get(position).isRead = "1";
                    //请求接口标记为已读
                    markNoticeRead(readOneCode, notices.get(position).noticeId);
                }
                noticeAdapter.notifyDataSetChanged();
            }
        });

        noticeAdapter.setClickListener(new NoticeListAdapter.DetailClickListener() {
            @Override
            public void onDetailClick(View view, int position, TextView detailTitle, TextView detailContent) {
                CommonUtils.openWebView(NoticeActivity.this, notices.get(position).linkUrl, "");
            }
        });
    }

    @Override
    protected void onSkipAction() {
        super.onSkipAction();
        // Example: opened with allCount 3, tapping one unread notice leaves 2, so the dialog
        // appears; after a successful mark-all the count is 0 and the hint appears instead.
        if (unreadCount > 0) {
            showMarkAllReadDialog(this, "标记为已读");
        } else {
            DialogUtil.showErrorHint(this, "没有未读消息", "我知道了");
        }
    }

    @Override
    public void onClick(View v) {

    }


    public void loadFirstPage() {
        new NoticeListRequest().loadNotices(lastNoticeId, new GenericCallback<NoticeListEntity>() {
            @Override
            public void onComplete() {
                loadingLayout.setStatus(4);
            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                loadingLayout.setStatus(3);
                showError(resultErrorEntity);
            }

            @Override
            public void onMessage(String errMsg) {
                loadingLayout.setStatus(3);
                showToastMessage(getString(R.string.send_error_later));
            }

            @Override
            public void onPageLoaded(String totalCount, List<NoticeListEntity> mNoticeList) {
                loadingLayout.setStatus(0);
                notices.addAll(mNoticeList);
                noticeAdapter.setData(notices);
                // An empty first page switches the loading layout to its empty text and hides both
                // the list and the title button, so mark-all can't be reached without notices.
                if (notices.size() > 0) {
                    skipButton.setVisibility(View.VISIBLE);
                    noticeList.setVisibility(View.VISIBLE);
                } else {
                    loadingLayout.setEmptyText("暂无消息通知");
                    loadingLayout.setStatus(1);
                    noticeList.setVisibility(View.GONE);
                    skipButton.setVisibility(View.GONE);
                }
                // A totalCount of exactly "0" ends load-more; any other value moves the cursor,
                // e.g. after ten loaded items it becomes the tenth item's noticeId for the next
                // request.
                if (totalCount.equals("0")) {
                    noticeList.setNoMore(true);
                } else {
                    noticeList.setNoMore(false);
                    lastNoticeId = notices.get(notices.size() - 1).noticeId;
                }
            }
        });
    }

    public void initMonitoring() {
        new NoticeListRequest().loadNotices(lastNoticeId, new GenericCallback<NoticeListEntity>() {

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                // No-more is cleared and the cursor is left as it was, so a later load-more asks
                // for the same page again.
                noticeList.setNoMore(false);
                showError(resultErrorEntity);
            }

            @Override
            public void onMessage(String errMsg) {
                noticeList.setNoMore(false);
                showToastMessage(getString(R.string.send_error_later));
            }

            @Override
            public void onPageLoaded(String totalCount, List<NoticeListEntity> mNoticeList) {
                notices.addAll(mNoticeList);
                noticeAdapter.setData(notices);
                if (totalCount.equals("0")) {
                    noticeList.setNoMore(true);
                } else {
                    noticeList.setNoMore(false);
                    lastNoticeId = notices.get(notices.size() - 1).noticeId;
                }
            }
        });
    }


    /**
     * 标记为已读
     *
     * @param code 2514为单个消息标记已读，2515为所有消息标记已读
     */
    public void markNoticeRead(String code, String id) {
        UserNoticeRequest request = new UserNoticeRequest(code);
        request.loadUserNotice(id, new GenericCallback<String>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onMessage(String errMsg) {
            }

            @Override
            public void onSuccess(String data) {
                updateUnreadCount(data);
            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
            }

            // The response body is ignored; the count changes only by which code was sent, one
            // fewer for readOneCode and zero for anything else.
            public void updateUnreadCount(String data) {
                if (code.equals(readOneCode)) {
                    unreadCount = unreadCount - 1;
                } else {
                    unreadCount = 0;
                }
            }
        });
    }

    /**
     * 标记为已读的对话框
     */
    public Dialog showMarkAllReadDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.mark_read_dialog, null);

        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_dialog_title);

        TextView title = (TextView) dialogView.findViewById(R.id.tv_findpsw_success);
        TextView btn1 = (TextView) dialogView.findViewById(R.id.btn_dialog_update_later);
        TextView btn2 = (TextView) dialogView.findViewById(R.id.btn_dialog_findpsw_email_sure);

        tvTitle.setText(msg);

        Dialog dialog = new Dialog(context, R.style.UpdateDialog);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every loaded notice is marked read locally first, then a single readAllCode
                // request with an empty id is sent for all of them.
                dialog.dismiss();
                //标记全部已读，修改所有消息的状态已读
                for (int i = 0; i < notices.size(); i++) {
                    if (notices.get(i).isRead.equals("0")) {
                        notices.get(i).isRead = "1";
                    }
                }
                noticeAdapter.notifyDataSetChanged();
                markNoticeRead(readAllCode, "");
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();
        // The dialog is returned as well as shown; onSkipAction ignores the returned value.
        return dialog;
    }
}
