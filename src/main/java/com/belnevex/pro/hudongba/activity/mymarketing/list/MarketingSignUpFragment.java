/*
 * Shows the signed-in user's sign-up promotions as a paged, pull-to-refresh list and wires each
 * row's actions: open, share, manage, and viewing a cause text. Every list load goes through
 * loadPromotions, which fills the shared promotionList and hands it to the adapter, while
 * pageIndex tracks the last requested page for load-more. Delete, opening or closing sign-up, and
 * a login broadcast all end by reloading page 1, so the list is rebuilt from the server rather
 * than patched locally. The login receiver is registered when the view is built and removed in
 * onDestroyView.
 */
package com.belnevex.pro.hudongba.activity.mymarketing.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.adapter.SignUpAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.SignUpBean;
import app.api.service.request2.PromotionDetailRequest;
import app.api.service.request2.PromotionIdRequest;
import app.api.service.request2.PromotionStateRequest;
import app.api.service.request2.PromotionTypeRequest;

import com.google.gson.Gson;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.mymarketing.MoreSettingsActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.PosterActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.QRCodeActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.SignUpDataActivity;
import com.belnevex.pro.hudongba.activity.publish.CreationFormPartyActivity;
import com.belnevex.pro.hudongba.base.BaseFragment;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.StatisticsUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.utils.WeChatShareUtil;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import com.belnevex.pro.hudongba.view.xrecylerview.LoadingListener;
import com.belnevex.pro.hudongba.view.xrecylerview.XRecyclerView;
import com.belnevex.pro.hudongba.zxing.ScanActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosting the list; most behaviour is attached as anonymous listeners on SignUpAdapter
 * inside initView and the setup methods it calls.
 */
public class MarketingSignUpFragment extends BaseFragment {

    private static final String TAG = "c";

    /**
     * Kept so that setupLoading can look up the loading layout after initView has started.
     */
    private View rootView;
    private LoadingLayout loadingLayout;
    private SignUpAdapter adapter;
    private XRecyclerView recyclerView;
    //数据
    private int pageIndex = 1;
    /**
     * Rows shown by the adapter; replaced on a page-1 response, appended to on later pages, and
     * read by index in the item click handler.
     */
    private List<SignUpBean.PromotionListBean> promotionList;
    /**
     * Created for each view and registered against the hosting Activity before any WeChat share is
     * attempted from loadShareInfo.
     */
    private WeChatShareUtil shareHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its fields across configuration changes, but onCreateView
        // still runs again, so initView rebuilds the list, the adapter and the receiver
        // registration each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout parameters are not applied to the
        // root.
        rootView = inflater.inflate(R.layout.marketing_sign_up_layout, null);
        initView(rootView);
        shareHelper = new WeChatShareUtil();
        shareHelper.registerWxApi(getActivity());
        return rootView;
    }

    private void initView(View v) {
        // A fresh list each time the view is built; the request below replies into it, so it must
        // exist before loadPromotions is called.
        promotionList = new ArrayList<>();
        //注册广播接收者，接收登录结果后刷新数据
        IntentFilter loginFilter = new IntentFilter("isLogin.action");
        // Registered on the hosting Activity; unregistered in onDestroyView.
        getActivity().registerReceiver(loginReceiver, loginFilter);
        // The loading layout is set to status 4 (loading) before the first request, so a reply can
        // then switch it to content, empty or error.
        setupLoading();
        //用户信息不为空的时候才去请求数据
        if (CommonUtils.isNotBlank(AppStore.getUserId())) {
            // The first load is page 1; when no user id is stored nothing is requested and the
            // layout is left in its loading status.
            loadPromotions(2, 1);
        }

        recyclerView = (XRecyclerView) v.findViewById(R.id.marketing_signUp_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is created after the first request is sent; the response later calls
        // adapter.setData with promotionList.
        adapter = new SignUpAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new SignUpAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, SignUpBean.PromotionListBean bean) {
                // Status "1", "2" or "9" opens the web view with an empty third argument, and any
                // other status passes "3". All other arguments come from promotionList at the
                // clicked position rather than from bean.
                if (bean.getStatus().equals("1") || bean.getStatus().equals("2") || bean.getStatus().equals("9")) {
                    CommonUtils.openPromotionWebView(getActivity(), promotionList.get(pos).getPromotionUrl(), "", promotionList.get(pos).getTitle(),
                            promotionList.get(pos).getPromotionId36(), promotionList.get(pos).getPromotionUrl(), promotionList.get(pos).getState());
                } else {
                    CommonUtils.openPromotionWebView(getActivity(), promotionList.get(pos).getPromotionUrl(), "3", promotionList.get(pos).getTitle(),
                            promotionList.get(pos).getPromotionId36(), promotionList.get(pos).getPromotionUrl(), promotionList.get(pos).getState());
                }
            }
        });
        // Both gestures are enabled; load-more is later switched off through setNoMore when the
        // server reports no next page.
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging: pageIndex goes back to 1, and the page-1 response
                // clears promotionList before adding rows.
                pageIndex = 1;
                loadPromotions(2, pageIndex);
            }

            @Override
            public void onLoadMore() {
                // Load-more asks for the next page. For example, after the first page pageIndex
                // becomes 2, and loadPromotions(2, 2) appends its rows. pageIndex is raised before
                // the request and is not lowered if the request fails.
                pageIndex++;
                loadPromotions(2, pageIndex);
            }
        });
        // The three adapter listeners are attached only after the adapter exists; each reads its
        // data from the bean it is given.
        setupShareClick();
        setupManageDialog();
        setupItemLongClick();
    }

    /**
     * Shows a bean's cause text in a dialog placed at the tapped text's screen top, and scrolls
     * the list first when the cause would not fit below it.
     */
    private void setupItemLongClick() {
        adapter.setCauseListener(new SignUpAdapter.CauseListener() {
            @Override
            public void onCause(final View view, int pos, final TextView text, final LinearLayout cause, final SignUpBean.PromotionListBean bean) {
                // r is the text's visible area in screen coordinates; rect1 is the cause view's
                // bounds within its parent, used only for its height.
                Rect r = new Rect();
                text.getGlobalVisibleRect(r);
                Rect rect1 = new Rect();
                cause.getHitRect(rect1);
                // Keeps an 80-pixel margin below the text. Example: display height 1920, r.top
                // 1700, cause height 200: 1920 - 1700 - 80 = 140, which is less than 200, so the
                // list scrolls by 200 and the dialog is placed at 1700 - 200 = 1500.
                if (getActivity().getWindowManager().getDefaultDisplay().getHeight() - r.top - 80 < (rect1.bottom - rect1.top)) {
                    recyclerView.smoothScrollBy(0, rect1.bottom - rect1.top);
                    DialogUtil2.showCauseDialog(getActivity(), r.top - (rect1.bottom - rect1.top), bean.getCause());
                } else {
                    // There is enough room below the text, so the dialog is placed at its top
                    // without scrolling.
                    DialogUtil2.showCauseDialog(getActivity(), r.top, bean.getCause());
                }
            }
        });
    }

    /**
     * Handles the manage button. Status "1" goes straight to the form; any other status opens a
     * dialog whose seven listeners are passed in this order: edit, share settings, data
     * management, copy, scan tool, open/close sign-up and delete.
     */
    private void setupManageDialog() {
        adapter.setManageListener(new SignUpAdapter.ManageListener() {
            @Override
            public void onManage(View view, int pos, TextView text, TextView manageText2, TextView delayText, final SignUpBean.PromotionListBean bean) {
                //状态为1时直接进入编辑界面
                if (bean.getStatus().equals("1")) {
                    StatisticsUtils.trackEvent("marketing_edit");
                    Bundle bundle = new Bundle();
                    // The form activity always receives a type code together with promotionId36:
                    // "4" here, "2" from the dialog's edit entry and "3" for copy.
                    bundle.putString("type", "4");
                    bundle.putString("promotionId36", bean.getPromotionId36());
                    IntentUtils.startActivityWithBundle(getActivity(), CreationFormPartyActivity.class, bundle);
                } else {
                    StatisticsUtils.trackEvent("marketing_management");
                    // The argument order decides which dialog entry runs which listener. Each
                    // listener dismisses the shared dialog, either before or after its own work.
                    DialogUtil2.showEditOperationDialog(R.layout.manage_dialog, getActivity(), new View.OnClickListener() {
                        //编辑
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "2");
                            bundle.putString("promotionId36", bean.getPromotionId36());
                            IntentUtils.startActivityWithBundle(getActivity(), CreationFormPartyActivity.class, bundle);
                            DialogUtil2.dismissDialog();
                        }
                    }, new View.OnClickListener() {
                        //编辑设置
                        @Override
                        public void onClick(View view) {
                            StatisticsUtils.trackEvent("marketing_share_edit");
                            Bundle bundle = new Bundle();
                            bundle.putString("shareSetting", "1");
                            bundle.putString("promotionId36", bean.getPromotionId36());
                            IntentUtils.startActivityWithBundle(getActivity(), MoreSettingsActivity.class, bundle);
                            DialogUtil2.dismissDialog();
                        }
                    }, new View.OnClickListener() {
                        //数据管理
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("promotionId36", bean.getPromotionId36());
                            IntentUtils.startActivityWithBundle(getActivity(), SignUpDataActivity.class, bundle);
                            DialogUtil2.dismissDialog();
                        }
                    }, new View.OnClickListener() {
                        //复制
                        @Override
                        public void onClick(View view) {
                            StatisticsUtils.trackEvent("marketing_copy");
                            DialogUtil2.dismissDialog();
                            // Copy closes the manage dialog first and then asks for confirmation;
                            // the listener passed here opens the form with type "3" to publish a
                            // new activity with the same content.
                            DialogUtil2.showDefineDialog(getActivity(), "以相同内容发布一个新活动，\n确定吗？", "", "取消", "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v2) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("type", "3");
                                    bundle.putString("promotionId36", bean.getPromotionId36());
                                    IntentUtils.startActivityWithBundle(getActivity(), CreationFormPartyActivity.class, bundle);
                                    DialogUtil2.dismissDialog();
                                }
                            });
                        }
                    }, new View.OnClickListener() {
                        //核销工具
                        @Override
                        public void onClick(View view) {
                            startActivityForResult(new Intent(getActivity(), ScanActivity.class)
                                    .putExtra("from", "tabHome"), 10011);
                            DialogUtil2.dismissDialog();
                        }
                    }, new View.OnClickListener() {
                        //开启/关闭报名
                        @Override
                        public void onClick(View view) {
                            DialogUtil2.dismissDialog();
                            // State "0" offers to open sign-up and sends "1"; any other state
                            // offers to close it and sends "0".
                            if (bean.getState().equals("0")) {
                                DialogUtil2.showDefineDialog(getActivity(), "确定要开启报名吗？", "", "取消", "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog closes right after the request is sent; the
                                        // list changes only when the state response reloads page
                                        // 1.
                                        changeSignUpState("1", bean);
                                        DialogUtil2.dismissDialog();
                                    }
                                });
                            } else {
                                DialogUtil2.showDefineDialog(getActivity(), "确定关闭报名吗？", "关闭后，参与者将无法继续报名", "取消", "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        changeSignUpState("0", bean);
                                        DialogUtil2.dismissDialog();
                                    }
                                });
                            }
                        }
                    }, new View.OnClickListener() {
                        //删除
                        @Override
                        public void onClick(View view) {
                            DialogUtil2.dismissDialog();
                            DialogUtil2.showDefineDialog(getActivity(), "确定删除活动？", "删除后将不可恢复，你确定继续删除吗？", "取消", "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Deletion is sent only after this confirmation; success or
                                    // failure is reported from deleteActivity's callback.
                                    deleteActivity(bean);
                                    DialogUtil2.dismissDialog();
                                }
                            });
                        }
                    });

                    // Runs after the dialog is shown and labels the toggle entry from the current
                    // state: "1" shows the close icon and text, and other values show the open
                    // ones.
                    if (bean.getState().equals("1")) {
                        DialogUtil2.getOffShelfImage().setImageResource(R.mipmap.shutdown);
                        DialogUtil2.getOffShelfText().setText("关闭报名");
                    } else {
                        DialogUtil2.getOffShelfImage().setImageResource(R.mipmap.open_activity);
                        DialogUtil2.getOffShelfText().setText("开启报名");
                    }
                }
            }
        });
    }

    /**
     * 加载分享信息并分享到微信
     */
    public void loadShareInfo(String promotionId36) {
        // Fetches the share fields for one promotion and passes them to shareHelper. The loading
        // indicator shown by the share dialog's WeChat entry is dismissed on the success, error
        // and network-message paths.
        PromotionIdRequest mRequestHome = new PromotionIdRequest();
        mRequestHome.loadPromotion(promotionId36, new GenericCallback() {
            @Override
            public void onSuccess(Object user) {
                handleResponse((String) user);
            }

            public void handleResponse(String result) {
                // The raw response string goes to the base callback's onSuccess before it is
                // parsed here.
                super.onSuccess(result);
                LogUtils.log(TAG, "onComplete" + result);

                try {
                    JSONObject object = new JSONObject(result);
                    // optString returns the given "" when a key is absent, so missing share fields
                    // are sent as empty strings instead of failing.
                    String shareTitle = object.optString("shareTitle", "");
                    String shareUrl = object.optString("shareUrl", "");
                    String shareImage = object.optString("shareImage", "");
                    String shareDesc = object.optString("shareDesc", "");

                    dismissLoading();

                    // The image path is prefixed with ApiConfig.emptyDefault; the title,
                    // description and link are passed as they were read.
                    shareHelper.shareWebpage(getActivity(), shareTitle, shareDesc, shareUrl, ApiConfig.emptyDefault + shareImage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ResultErrorEntity t) {
                // Failures are only logged and the loading indicator cleared; no message is shown
                // to the user.
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(t));
                dismissLoading();
            }

            @Override
            public void onMessage(String message) {
                LogUtils.log(TAG, "onNetError" + message);
                dismissLoading();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Sends the request for the promotion's id after the delete confirmation. Success reloads page
     * 1; failure shows the server's errorDescribe in a dialog.
     */
    private void deleteActivity(final SignUpBean.PromotionListBean bean) {
        PromotionDetailRequest mRequestHome = new PromotionDetailRequest();
        mRequestHome.loadPromotion(bean.getPromotionId36(), new GenericCallback() {
            @Override
            public void onSuccess(Object user) {
                handleResponse((String) user);
            }

            public void handleResponse(String result) {
                super.onSuccess(result);
                LogUtils.log(TAG, "onComplete" + result);
                // Success shows a toast and reloads page 1, which clears promotionList and resets
                // pageIndex when its response arrives; notifyDataSetChanged redraws the current
                // rows in the meantime.
                ToastUtils.showToast(getActivity(), "删除成功");
                loadPromotions(2, 1);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ResultErrorEntity t) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(t));
                try {
                    // The error entity is converted to JSON through CommonUtils.toJson and parsed
                    // again to read errorDescribe. optString gives "" if the key is absent, and a
                    // parse failure is only printed.
                    JSONObject error = new JSONObject(CommonUtils.toJson(t));
                    DialogUtil2.showDefineDialog(getActivity(), "删除提示", error.optString("errorDescribe"), "", "我知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogUtil2.dismissDialog();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMessage(String message) {
                // Network messages are only logged, so a delete that fails on the network shows
                // nothing.
                LogUtils.log(TAG, "onNetError" + message);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 改变报名的状态
     */
    private void changeSignUpState(final String state, final SignUpBean.PromotionListBean bean) {
        // Sends the new state ("1" opens, "0" closes) for one promotion. Success reloads page 1
        // and shows a toast; errors and network messages are only logged.
        PromotionStateRequest requestHome = new PromotionStateRequest();
        requestHome.updateState(state, bean.getPromotionId36(), new GenericCallback() {
            @Override
            public void onSuccess(Object user) {
                handleResponse((String) user);
            }

            public void handleResponse(String result) {
                super.onSuccess(result);
                LogUtils.log(TAG, "onComplete" + result);
                loadPromotions(2, 1);
                adapter.notifyDataSetChanged();
                // The toast is chosen from the state that was sent, not from the response: "0"
                // reports closed, and any other value reports opened.
                if (state.equals("0")) {
                    ToastUtils.showToast(getActivity(), "已关闭报名");
                } else {
                    ToastUtils.showToast(getActivity(), "已开启报名");
                }
            }

            @Override
            public void onError(ResultErrorEntity t) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(t));
            }

            @Override
            public void onMessage(String message) {
                LogUtils.log(TAG, "onNetError" + message);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Share button dialog with four listeners, passed in this order: WeChat, poster, QR code and
     * copy link.
     */
    private void setupShareClick() {
        adapter.setShareListener(new SignUpAdapter.ShareListener() {
            @Override
            public void onShare(View view, int pos, final SignUpBean.PromotionListBean bean) {
                StatisticsUtils.trackEvent("marketing_share");
                DialogUtil2.showShareDialog(R.layout.promotion_dialog, getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatisticsUtils.trackEvent("marketing_share_wechat");
                        // The request is sent, the share dialog closed and the loading indicator
                        // shown; loadShareInfo's callbacks dismiss the indicator again.
                        loadShareInfo(bean.getPromotionId36());
                        DialogUtil2.dismissDialog();
                        showLoading(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatisticsUtils.trackEvent("marketing_share_poster");
                        Bundle bundle = new Bundle();
                        bundle.putString("promotionId36", bean.getPromotionId36());
                        // PosterActivity receives the promotion id plus the tag "报名" for this
                        // list.
                        bundle.putString("tag", "报名");
                        IntentUtils.startActivityWithBundle(getActivity(), PosterActivity.class, bundle);
                        DialogUtil2.dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsUtils.trackEvent("marketing_share_code");
                        Bundle bundle = new Bundle();
                        // The QR code screen receives the promotion URL, not its id.
                        bundle.putString("promotionUrl", bean.getPromotionUrl());
                        IntentUtils.startActivityWithBundle(getActivity(), QRCodeActivity.class, bundle);
                        DialogUtil2.dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatisticsUtils.trackEvent("marketing_share_link");
                        // A blank URL is not copied; a toast reports the failure, and the dialog
                        // still closes.
                        if (CommonUtils.isNotBlank(bean.getPromotionUrl())) {
                            CommonUtils.copyToClipboard(getActivity(), bean.getPromotionUrl(), "已复制到粘贴板");
                        } else {
                            ToastUtils.showToast(getActivity(), "复制失败，请稍后再试");
                        }
                        DialogUtil2.dismissDialog();
                    }
                });
            }
        });
    }

    /**
     * 设置初始化loading
     */
    private void setupLoading() {
        // Looks the layout up in rootView, so onCreateView must have stored rootView before
        // initView calls this method.
        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.layout_loading);
        if (loadingLayout != null) {
            // Status 4 is the loading status, the same one set again on retry.
            loadingLayout.setStatus(4);
        }
        // Retry puts the layout back to loading and, if a user id is stored, restarts paging from
        // page 1; without a user id it only changes the status.
        loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                //状态改为正在加载中
                if (loadingLayout != null) {
                    loadingLayout.setStatus(4);
                }
                //用户信息不为空的时候才去请求
                if (CommonUtils.isNotBlank(AppStore.getUserId())) {
                    pageIndex = 1;
                    loadPromotions(2, pageIndex);
                }
            }
        });
    }

    /**
     * 调接口，分页显示活动
     */
    private void loadPromotions(int type, final int page) {
        // The single entry point for list loads; every call here uses type 2. Page 1 replaces the
        // list and any other page appends to it, and the response also sets the layout status and
        // whether load-more stays available.
        PromotionTypeRequest requestHome = new PromotionTypeRequest();
        requestHome.loadPromotionsByType(type, page, new GenericCallback() {
            @Override
            public void onSuccess(Object user) {
                // The callback's object is cast to String, so the request is expected to deliver
                // the raw response body.
                handleResponse((String) user);
            }

            public void handleResponse(String result) {
                LogUtils.log(TAG, "onComplete--" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // hasNextPage is read with getString, so a response without it throws
                    // JSONException, which is caught and printed before any row changes.
                    String hasNextPage = object.getString("hasNextPage");
                    Gson gson = new Gson();
                    // Gson maps the same body onto SignUpBean to get the row list.
                    SignUpBean mBeans = gson.fromJson(result, SignUpBean.class);
                    // Page 1 also resets pageIndex, because delete, state change and login reloads
                    // call with 1 directly. Example: after pages 1 to 3 (pageIndex 3), a delete
                    // reloads page 1, pageIndex becomes 1, and the next load-more requests page 2.
                    if (page == 1) {
                        pageIndex = 1;
                        promotionList.clear();
                        promotionList.addAll(mBeans.getPromotionList());
                    } else {
                        promotionList.addAll(mBeans.getPromotionList());
                    }
                    // The adapter receives the fragment's own promotionList each time.
                    adapter.setData(promotionList);
                    // The total list size is checked, not the size of the new page. An empty list
                    // shows status 1 with the empty text, and a non-empty list shows status 0.
                    if (promotionList.size() == 0) {
                        loadingLayout.setEmptyText("你还没有发布活动");
                        //空状态
                        loadingLayout.setStatus(1);
                    } else {
                        loadingLayout.setStatus(0);
                    }
                    // Both completion calls run whichever gesture started the load, so the header
                    // and footer indicators both stop.
                    recyclerView.refreshComplete();
                    recyclerView.loadMoreComplete();
                    // "0" turns load-more off; any other value turns it back on, so a refresh
                    // re-enables it after the last page was reached.
                    if (hasNextPage.equals("0")) {
                        recyclerView.setNoMore(true);
                    } else {
                        recyclerView.setNoMore(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ResultErrorEntity t) {
                // The error and network-message paths set status 3, stop both indicators and reset
                // the list view; promotionList and pageIndex are left unchanged.
                LogUtils.log(TAG, "--onDataError" + t.toString());
                loadingLayout.setStatus(3);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                recyclerView.reset();
            }

            @Override
            public void onMessage(String message) {
                LogUtils.log(TAG, "--onNetError" + message);
                loadingLayout.setStatus(3);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                recyclerView.reset();
            }

            @Override
            public void onComplete() {
                // Only logged; no state changes here.
                LogUtils.log(TAG, "--onBeginConnect");
            }
        });
    }

    /**
     * 广播接收者，接收登录状态变化后刷新数据
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        // Whether the isLogin extra is "1" or another value, page 1 is reloaded so the list
        // follows the new login state. Unlike initView and retry, no user id check is made.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("isLogin").equals("1")) {
                loadPromotions(2, 1);
            } else {
                loadPromotions(2, 1);
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initView, which runs from onCreateView, so each created
        // view registers the receiver once and removes it here.
        super.onDestroyView();
        //注销广播接收者
        getActivity().unregisterReceiver(loginReceiver);
    }

}
