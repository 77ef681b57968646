/*
 * Lists the user's published promotions in a paged XRecyclerView and wires the actions on each
 * row. initView, run from onCreateView, registers the login receiver, loads page 1 when a user id
 * is stored, and hooks pull-to-refresh and load-more to loadPromotions. loadPromotions keeps
 * currentPage and the shared promotionList in step with the adapter. The adapter's four listeners
 * open the promotion page, a share dialog, a management dialog or a cause popup; state changes and
 * deletes go through request classes and reload page 1 on success, and onDestroyView unregisters
 * the receiver that initView registered.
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.adapter.PromotionListAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.SignUpBean;
import app.api.service.request2.PromotionDetailRequest;
import app.api.service.request2.PromotionIdRequest;
import app.api.service.request2.PromotionStateRequest;
import app.api.service.request2.PromotionTypeRequest;

import com.google.gson.Gson;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.mymarketing.FormDataActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.H5PosterActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.MoreSettingsActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.QRCodeActivity;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 营销活动列表
 */

public class PromotionListFragment extends BaseFragment {
    private View rootView;
    private XRecyclerView recyclerView;
    private LoadingLayout loadingLayout;
    private PromotionListAdapter adapter;
    /**
     * The one list handed to the adapter on every load; a page-1 response replaces its contents,
     * later pages append, and the row click handler reads rows from it by adapter position.
     */
    private List<SignUpBean.PromotionListBean> promotionList;
    /**
     * Page last requested; onLoadMore increments it before the request, while refresh, retry and
     * any page-1 response set it back to 1, and a failed request leaves it at the value it was set
     * to.
     */
    private int currentPage = 1;
    private WeChatShareUtil shareUtils;
    private static final String TAG = "a";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained across activity recreation, fields such as currentPage
        // survive, while onCreateView still runs again and rebuilds the views, the adapter and
        // promotionList.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.marketing_h5_layout, null);
        initView(rootView);
        // The WeChat helper is bound to the current activity each time the view is created;
        // requestShareInfo uses it once share data arrives.
        shareUtils = new WeChatShareUtil();
        shareUtils.registerWxApi(getActivity());
        return rootView;
    }

    private void initView(View view) {
        promotionList = new ArrayList<>();
        IntentFilter filter = new IntentFilter("isLogin.action");
        // Paired with unregisterReceiver in onDestroyView.
        getActivity().registerReceiver(loginReceiver, filter);
        // Reads from rootView, so it needs onCreateView to have assigned rootView before calling
        // initView.
        initLoadingLayout();
        // Without a stored user id no request is made and the loading layout stays at status 4.
        if (CommonUtils.isNotBlank(AppStore.getUserId())) {
            loadPromotions(1, 1);
        }
        recyclerView = (XRecyclerView) view.findViewById(R.id.marketing_h5_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PromotionListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setImageListener(new PromotionListAdapter.ImageClickListener() {
            @Override
            public void onClick(View v, int position, SignUpBean.PromotionListBean promotionListBean) {
                // Status "1", "2" or "9" opens the web view with that status passed along; any
                // other status opens the plain variant with promotionType fixed at "2".
                if (promotionListBean.getStatus().equals("1")
                        || promotionListBean.getStatus().equals("2")
                        || promotionListBean.getStatus().equals("9")
                        ) {
                    // Title, URLs and id come from promotionList by position while the status
                    // comes from the bean the adapter passed; the two agree only while the
                    // adapter's rows match promotionList.
                    CommonUtils.openPromotionWebViewWithStates(getActivity(), promotionList.get(position).getPromotionUrl(), "", promotionList.get(position).getTitle(), promotionList.get(position).getPromotionId36(),
                            promotionList.get(position).getPromotionUrl(), promotionList.get(position).getEditUrl(), promotionListBean.getStatus());
                } else {
                    String promotionType = "2";
                    CommonUtils.openPromotionWebView(getActivity(), promotionList.get(position).getPromotionUrl(), promotionType, promotionList.get(position).getTitle(),
                            promotionList.get(position).getPromotionId36(), promotionList.get(position).getPromotionUrl(), promotionList.get(position).getEditUrl());
                }
            }
        });
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh always restarts at page 1, whereas load-more advances the counter first,
                // so after a fresh list the next load-more asks for page 2.
                currentPage = 1;
                loadPromotions(1, currentPage);
            }

            @Override
            public void onLoadMore() {
                currentPage++;
                loadPromotions(1, currentPage);
            }
        });
        setupShareListener();
        setupManageListener();
        setupTipListener();
    }

    private void setupTipListener() {
        adapter.setCauseListener(new PromotionListAdapter.CauseClickListener() {
            @Override
            public void onClick(View v, int position, TextView textView, LinearLayout dialog, SignUpBean.PromotionListBean promotionListBean) {
                // rect gets the cause text's on-screen rectangle and rect1 the popup layout's hit
                // rectangle inside its parent; only rect1's height is used below.
                Rect rect = new Rect();
                textView.getGlobalVisibleRect(rect);
                Rect rect1 = new Rect();
                dialog.getHitRect(rect1);
                WindowManager wm = getActivity().getWindowManager();
                Display display = wm.getDefaultDisplay();
                // Holds display.getHeight(), the screen height in pixels, used as the bottom limit
                // for the popup.
                int displayWith = display.getHeight();
                int margin = 80;
                int dialogHeight = rect1.bottom - rect1.top;
                // If the room below the text (height minus its top minus the 80 px margin) is
                // smaller than the popup, the list scrolls by the popup height and the popup is
                // placed that much higher. Example: height 1920 and top 1600 leave 240; a 300 px
                // popup scrolls the list by 300 and is shown at 1300, whereas a 200 px popup is
                // shown at 1600.
                if ((displayWith - rect.top - margin) < dialogHeight) {
                    recyclerView.smoothScrollBy(0, rect1.bottom - rect1.top);
                    DialogUtil2.showCauseDialog(getActivity(), rect.top - (rect1.bottom - rect1.top), promotionListBean.getCause());
                } else {
                    DialogUtil2.showCauseDialog(getActivity(), rect.top, promotionListBean.getCause());
                }
            }
        });
    }

    private void setupManageListener() {
        adapter.setManageListener(new PromotionListAdapter.ManageClickListener() {
            @Override
            public void onClick(View v, int position, TextView share, TextView copy, TextView changeState, SignUpBean.PromotionListBean promotionListBean) {
                // Status "1" goes straight to the edit page with mode "6"; any other status opens
                // the management dialog, whose listeners are passed in this order: edit, share
                // settings, form data, copy, null, shelf toggle, delete.
                if (promotionListBean.getStatus().equals("1")) {
                    StatisticsUtils.trackEvent("marketing_edit");
                    CommonUtils.openWebView(getActivity(), promotionListBean.getEditUrl(), "6");
                } else {
                    StatisticsUtils.trackEvent("marketing_management");
                    DialogUtil2.showEditOperationDialog(R.layout.manage_dialog, getActivity(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Editing from the management dialog uses mode "4", unlike the
                                    // mode "6" used for status "1" and for copying.
                                    CommonUtils.openWebView(getActivity(), promotionListBean.getEditUrl(), "4");
                                    DialogUtil2.dismissDialog();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StatisticsUtils.trackEvent("marketing_share_edit");
                                    //分享编辑
                                    Bundle bd = new Bundle();
                                    // MoreSettingsActivity receives shareSetting "1", the
                                    // promotion id and shape "0", all as string extras.
                                    bd.putString("shareSetting", "1");
                                    bd.putString("promotionId36", promotionListBean.getPromotionId36());
                                    bd.putString("shape", "0");
                                    IntentUtils.startActivityWithBundle(getActivity(), MoreSettingsActivity.class, bd);
                                    DialogUtil2.dismissDialog();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("promotionId36", promotionListBean.getPromotionId36());
                                    IntentUtils.startActivityWithBundle(getActivity(), FormDataActivity.class, bundle);
                                    DialogUtil2.dismissDialog();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StatisticsUtils.trackEvent("marketing_copy");
                                    //复制
                                    DialogUtil2.dismissDialog();
                                    // DialogUtil2 dismisses through a call with no arguments, so
                                    // the management dialog is closed first and the confirmation
                                    // dialog is the one its own button later dismisses.
                                    DialogUtil2.showDefineDialog(
                                            getActivity(),
                                            "以相同内容发布一个新活动，\n确定吗？", "",
                                            "取消", "确定", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Copy opens the same edit URL with "?isCopy=1"
                                                    // appended, using mode "6".
                                                    CommonUtils.openWebView(getActivity(), promotionListBean.getEditUrl() + "?isCopy=1", "6");
                                                    DialogUtil2.dismissDialog();
                                                }
                                            });
                                }
                            }, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //上下架
                                    DialogUtil2.dismissDialog();
                                    // State "0" is the off-shelf state, so the confirmation offers
                                    // to put the promotion on shelf and sends "1"; any other state
                                    // offers taking it down and sends "0".
                                    if (promotionListBean.getState().equals("0")) {
                                        DialogUtil2.showDefineDialog(
                                                getActivity(),
                                                "确定要上架活动吗？", "",
                                                "取消", "确定", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        String state = "1";
                                                        changePromotionState(state, promotionListBean);
                                                        DialogUtil2.dismissDialog();
                                                    }
                                                });
                                    } else {
                                        DialogUtil2.showDefineDialog(
                                                getActivity(),
                                                "确定下架活动？", "活动下架后，参与者将无法继续访问", "取消", "确定", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        String state = "0";
                                                        changePromotionState(state, promotionListBean);
                                                        DialogUtil2.dismissDialog();
                                                    }
                                                });
                                    }
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //删除
                                    DialogUtil2.dismissDialog();
                                    final String content = "确定删除活动？";
                                    final String tip = "删除后将不可恢复，你确定继续删除吗？";
                                    DialogUtil2.showDefineDialog(
                                            getActivity(),
                                            content, tip, "取消", "确定", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    deletePromotion(promotionListBean);
                                                    DialogUtil2.dismissDialog();
                                                }
                                            });
                                }
                            });
                    // Must run after showEditOperationDialog so that the getters return the toggle
                    // views of the dialog just shown; state "1" gets the take-down icon and label,
                    // anything else the put-on ones.
                    String state = promotionListBean.getState();
                    if (state.equals("1")) {
                        DialogUtil2.getOffShelfImage().setImageResource(R.mipmap.shutdown);
                        DialogUtil2.getOffShelfText().setText("下架活动");
                    } else {
                        DialogUtil2.getOffShelfImage().setImageResource(R.mipmap.open_activity);
                        DialogUtil2.getOffShelfText().setText("上架活动");
                    }
                }
            }
        });
    }

    private void setupShareListener() {
        adapter.setShareListener(new PromotionListAdapter.ShareClickListener() {
            @Override
            public void onClick(View v, int position, final SignUpBean.PromotionListBean promotionListBean) {
                StatisticsUtils.trackEvent("marketing_share");
                DialogUtil2.showShareDialog(R.layout.promotion_dialog, getActivity(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //点击分享按钮
                                requestShareInfo(promotionListBean.getPromotionId36());
                                DialogUtil2.dismissDialog();
                                showLoading(true);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StatisticsUtils.trackEvent("marketing_share_poster");
                                //生成海报
                                Bundle bundle = new Bundle();
                                bundle.putString("promotionId36", promotionListBean.getPromotionId36());
                                // The poster and QR-code screens each get one string extra, the
                                // promotion id or the promotion URL, and the share dialog is
                                // closed after launching them.
                                IntentUtils.startActivityWithBundle(getActivity(), H5PosterActivity.class, bundle);
                                DialogUtil2.dismissDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StatisticsUtils.trackEvent("marketing_share_code");
                                //二维码
                                Bundle bd = new Bundle();
                                bd.putString("promotionUrl", promotionListBean.getPromotionUrl());
                                IntentUtils.startActivityWithBundle(getActivity(), QRCodeActivity.class, bd);
                                DialogUtil2.dismissDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StatisticsUtils.trackEvent("marketing_share_link");
                                //复制链接
                                String promotionUrl = promotionListBean.getPromotionUrl();
                                // Only a non-blank URL is copied; a blank one shows a failure
                                // toast, and the dialog is closed either way.
                                if (CommonUtils.isNotBlank(promotionUrl)) {
                                    CommonUtils.copyToClipboard(getActivity(), promotionListBean.getPromotionUrl(), "已复制到粘贴板");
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
     * Fetches share fields for one promotion id and hands them to the WeChat helper; absent keys
     * fall back to "" through optString, so only a body that is not a JSON object reaches the
     * catch.
     */
    public void requestShareInfo(String ID) {
        PromotionIdRequest request = new PromotionIdRequest();
        request.loadPromotion(ID, new GenericCallback<String>() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                LogUtils.log(TAG, "onComplete" + data);
                try {
                    JSONObject jo = new JSONObject(data);
                    String shareTitle = jo.optString("shareTitle", "");
                    String shareUrl = jo.optString("shareUrl", "");
                    String photo = jo.optString("shareImage", "");
                    String content = jo.optString("shareDesc", "");
                    dismissLoading();
                    // The image path is appended to ApiConfig.emptyDefault. For example,
                    // "p/1.jpg" becomes emptyDefault + "p/1.jpg".
                    shareUtils.shareWebpage(getActivity(), shareTitle, content, shareUrl, ApiConfig.emptyDefault + photo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ResultErrorEntity error) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(error));
                dismissLoading();
            }

            @Override
            public void onMessage(String msg) {
                LogUtils.log(TAG, "onNetError" + msg);
                dismissLoading();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Sets the layout to status 4 at start and again on retry; retry resets currentPage and
     * reloads page 1, but only when a user id is stored.
     */
    private void initLoadingLayout() {
        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.layout_loading);
        if (this.loadingLayout != null) {
            loadingLayout.setStatus(4);
        }
        // Called without the null check above, so the inflated layout must contain
        // R.id.layout_loading.
        loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                if (loadingLayout != null) {
                    loadingLayout.setStatus(4);
                }
                if (CommonUtils.isNotBlank(AppStore.getUserId())) {
                    currentPage = 1;
                    loadPromotions(1, currentPage);
                }
            }
        });
    }

    /**
     * type goes straight to the request, and every caller here passes 1. The body must be a JSON
     * object carrying hasNextPage, and Gson maps the same body to SignUpBean for the rows.
     */
    private void loadPromotions(int type, final int page) {
        PromotionTypeRequest request = new PromotionTypeRequest();
        request.loadPromotionsByType(type, page, new GenericCallback<String>() {
            @Override
            public void onSuccess(String data) {
                LogUtils.log(TAG, "onComplete--" + data);
                try {
                    JSONObject jo = new JSONObject(data);
                    // getString throws when hasNextPage is absent, and nothing after it runs, so
                    // the list, the loading status and both recycler indicators stay as they were.
                    String hasNextPage = jo.getString("hasNextPage");
                    SignUpBean mSignUps = new Gson().fromJson(data, SignUpBean.class);
                    // Page 1 replaces the list and any other page appends; for example, a refresh
                    // returning 10 rows leaves 10, and a page-2 response with 10 more makes 20.
                    if (page == 1) {
                        currentPage = 1;
                        promotionList.clear();
                        promotionList.addAll(mSignUps.getPromotionList());
                    } else {
                        promotionList.addAll(mSignUps.getPromotionList());
                    }
                    adapter.setData(promotionList);
                    // Status 1 with the empty text is used only when the combined list is empty;
                    // otherwise status 0 shows the list.
                    if (promotionList.size() == 0) {
                        loadingLayout.setEmptyText("你还没有发布活动");
                        loadingLayout.setStatus(1);
                    } else {
                        loadingLayout.setStatus(0);
                    }
                    // Both completion calls run on every parsed response because the same method
                    // serves refresh and load-more.
                    recyclerView.refreshComplete();
                    recyclerView.loadMoreComplete();
                    // hasNextPage "0" means no further pages, so load-more is switched off; any
                    // other value switches it back on.
                    boolean hasNP = hasNextPage.equals("0");
                    if (hasNP) {
                        recyclerView.setNoMore(true);
                    } else {
                        recyclerView.setNoMore(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {
                LogUtils.log(TAG, "--onBeginConnect");
            }

            @Override
            public void onError(ResultErrorEntity error) {
                LogUtils.log(TAG, "--onDataError" + error.toString());
                // Errors and network messages are handled the same way: status 3 with its retry,
                // both indicators stopped, and the recycler view reset.
                loadingLayout.setStatus(3);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                recyclerView.reset();
            }

            @Override
            public void onMessage(String msg) {
                LogUtils.log(TAG, "--onNetError" + msg);
                loadingLayout.setStatus(3);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                recyclerView.reset();
            }
        });
    }

    /**
     * Sends the promotion id through PromotionDetailRequest.loadPromotion and treats success as a
     * finished delete: it shows a toast, reloads page 1 and notifies the adapter.
     */
    private void deletePromotion(final SignUpBean.PromotionListBean bean) {
        final String promotionID = bean.getPromotionId36();
        PromotionDetailRequest request = new PromotionDetailRequest();
        request.loadPromotion(promotionID, new GenericCallback<String>() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                LogUtils.log(TAG, "onComplete" + data);
                ToastUtils.showToast(getActivity(), "删除成功");
                loadPromotions(1, 1);
                // Runs at once against the current list; the reloaded rows arrive later through
                // the adapter.setData call in loadPromotions.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ResultErrorEntity error) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(error));
                try {
                    // The error entity is serialized with CommonUtils.toJson and re-parsed to read
                    // errorDescribe, which optString turns into "" when absent, giving an empty
                    // dialog message.
                    JSONObject jo = new JSONObject(CommonUtils.toJson(error));
                    String errDes = jo.optString("errorDescribe");
                    DialogUtil2.showDefineDialog(
                            getActivity(), "删除提示", errDes, "", "我知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogUtil2.dismissDialog();
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMessage(String msg) {
                // A network failure during delete is only logged, so the user gets no message.
                LogUtils.log(TAG, "onNetError" + msg);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * state "1" puts the promotion on shelf and "0" takes it down, matching the two confirmation
     * dialogs. Success reloads page 1 and picks the toast text from state; errors and network
     * messages are only logged.
     */
    private void changePromotionState(final String state, SignUpBean.PromotionListBean
            promotionListBean) {
        PromotionStateRequest request = new PromotionStateRequest();
        String promotionId = promotionListBean.getPromotionId36();
        request.updateState(state, promotionId, new GenericCallback<String>() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                LogUtils.log(TAG, "onComplete" + data);
                loadPromotions(1, 1);
                adapter.notifyDataSetChanged();
                if (state.equals("0")) {
                    ToastUtils.showToast(getActivity(), "下架活动成功");
                } else {
                    ToastUtils.showToast(getActivity(), "上架活动成功");
                }
            }

            @Override
            public void onError(ResultErrorEntity error) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(error));
            }

            @Override
            public void onMessage(String msg) {
                LogUtils.log(TAG, "onNetError" + msg);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Any "isLogin.action" broadcast reloads the first page; both values of the isLogin extra lead
     * to the same loadPromotions(1, 1) call, and unlike initView there is no user-id check here.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String isLogin = intent.getStringExtra("isLogin");
            if (isLogin.equals("1")) {
                loadPromotions(1, 1);
            } else {
                loadPromotions(1, 1);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registerReceiver call in initView, which runs again for each new view.
        getActivity().unregisterReceiver(loginReceiver);
    }
}
