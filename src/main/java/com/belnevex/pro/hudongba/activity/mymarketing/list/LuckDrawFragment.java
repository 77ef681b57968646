/*
 * Shows the lottery promotions (type 3) as a pull-to-refresh, load-more list and wires each row's
 * actions. Every list load goes through loadList, which parses a paged response into
 * promotionList, gives it to the adapter and sets the loading layout and the no-more footer.
 * Refresh, load-more, retry, the login broadcast and successful delete or sign-up changes all end
 * in loadList. Row callbacks on MyMarketingAdapter open the promotion page, a share dialog, a
 * management dialog or a cause popup. pageNumber is shared by the scroll listener and loadList's
 * callback, and the receiver registered in initView is unregistered in onDestroyView.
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
import app.api.service.adapter.MyMarketingAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.LuckDrawBean;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.request2.PromotionDetailRequest;
import app.api.service.request2.PromotionIdRequest;
import app.api.service.request2.PromotionStateRequest;
import app.api.service.request2.PromotionTypeRequest;

import com.google.gson.Gson;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.mymarketing.LuckDrawDataActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.MoreSettingsActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.PosterActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.QRCodeActivity;
import com.belnevex.pro.hudongba.activity.publish.CreationLotteryPartyActivity;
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
 * @Description: 我的营销-抽奖 - 列表
 */
public class LuckDrawFragment extends BaseFragment {
    
    private static final String TAG = "b";
    
    /**
     * Page last asked for by the scroll listener. It starts at 1, load-more increments it, and
     * refresh, retry and any page-1 response set it back to 1.
     */
    private int pageNumber = 1;
    
    
    private View rootView;
    
    /**
     * Rows from every page loaded so far. It is cleared only when a page-1 response arrives, and
     * the item click handler reads it by position.
     */
    private List<LuckDrawBean.PromotionListBean> promotionList;
    
    private XRecyclerView recyclerView;
    
    private LoadingLayout loadingLayout;
    
    private MyMarketingAdapter adapter;
    
    /**
     * Made and registered with the activity in onCreateView; shareLottery uses it to send the
     * webpage share.
     */
    private WeChatShareUtil shareHelper;

    /**
     * Reloads page one when the "isLogin.action" broadcast arrives, whether or not the isLogin
     * extra is "1".
     */
    private  BroadcastReceiver loginReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String isLogin = intent.getStringExtra("isLogin");         //返回登录成功的消息
            if(isLogin.equals("1")){
                loadList(3,1);
            }else {
                loadList(3,1);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance across configuration changes. The view is still destroyed
        // and rebuilt, so onCreateView and initView run again each time.
        setRetainInstance(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflated without a parent, and the fragment manager attaches the returned view. rootView
        // must be set before initView runs, because initLoadingLayout finds the loading layout
        // through it.
        rootView = inflater.inflate(R.layout.marketing_luck_draw_layout, null);
        
        initView(rootView);
        // Each view creation makes a new helper and registers it with the current activity.
        shareHelper=new WeChatShareUtil();
        shareHelper.registerWxApi(getActivity());
        return rootView;
    }
    
    private void initView(View view) {
        // A new list on every view creation, so rows are fetched again after a rebuild. It must
        // exist before loadList's callback adds to it.
        promotionList = new ArrayList<>();
        IntentFilter intentFilter = new IntentFilter("isLogin.action");
        // This registration is undone in onDestroyView.
        getActivity().registerReceiver(loginReceiver,intentFilter);
        initLoadingLayout();
        // Page one is requested only when AppStore holds a non-blank user id; otherwise the list
        // waits for the login broadcast.
        if(CommonUtils.isNotBlank(AppStore.getUserId())){
            loadList(3,1);
        }

        recyclerView = (XRecyclerView) view.findViewById(R.id.marketing_luckDraw_recyclerView);
        // 使用一个线性布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MyMarketingAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new MyMarketingAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos, LuckDrawBean.PromotionListBean entity) {
                // Status "1", "2" or "9" opens the page with an empty second argument, and any
                // other status passes "5". The status comes from the entity the adapter hands
                // over, while the other arguments are read from promotionList at pos.
                if(entity.getStatus().equals("1")||entity.getStatus().equals("2")||entity.getStatus().equals("9")){
                    CommonUtils.openPromotionWebView(getActivity(), promotionList.get(pos).getPromotionUrl(), "", promotionList.get(pos).getTitle(), promotionList.get(pos).getPromotionId36(),
                            promotionList.get(pos).getPromotionUrl(), promotionList.get(pos).getState());
                }else {
                    CommonUtils.openPromotionWebView(getActivity(), promotionList.get(pos).getPromotionUrl(), "5",promotionList.get(pos).getTitle(), promotionList.get(pos).getPromotionId36(),
                            promotionList.get(pos).getPromotionUrl(),promotionList.get(pos).getState());
                }
            }
        });
        
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        
        recyclerView.setLoadingListener(new LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh starts again at page 1, and loadList's page-1 branch then replaces the
                // whole list.
                pageNumber = 1;
                loadList(3, pageNumber);
            }
            
            @Override
            public void onLoadMore() {
                // The page is advanced before the request, so after page 1 the next load-more asks
                // for page 2.
                pageNumber++;
                loadList(3, pageNumber);
            }
        });

        // These set the adapter's share, manage and cause callbacks, so adapter must already be
        // assigned.
        initShareMenu();
        initItemMenu();
        initItemTips();
    }

    /**
     * @Description: 规则原因提示
     */
    private void initItemTips() {
        adapter.setCauseListener(new MyMarketingAdapter.CauseListener() {
            @Override
            public void onCause(View v, int position, TextView causeText, LinearLayout layout, LuckDrawBean.PromotionListBean promotion) {
                // r1 is the cause text's on-screen rectangle and r2 the row layout's hit
                // rectangle; only r2's height is used. If the space below the text (screen height
                // minus r1.top minus 80) is less than that height, the list scrolls by it and the
                // popup is drawn that much higher. Example: height 1920, r1.top 1700, row height
                // 200 gives 140 < 200, so it scrolls 200 and shows at 1500. With r1.top 1000 the
                // space is 840 and the popup shows at 1000.
                Rect r1 = new Rect();
                causeText.getGlobalVisibleRect(r1);
                Rect r2=new Rect();
                layout.getHitRect(r2);
                int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
                int heightTemp=height-r1.top-80;
                if(heightTemp<(r2.bottom-r2.top)){
                    recyclerView.smoothScrollBy(0, r2.bottom-r2.top);
                    DialogUtil2.showCauseDialog(getActivity(), r1.top-(r2.bottom-r2.top), promotion.getCause());
                }else {
                    DialogUtil2.showCauseDialog(getActivity(), r1.top, promotion.getCause());
                }
            }
        });

    }

    /**
     * @Description: 活动点进管理
     */
    private void initItemMenu() {
        adapter.setManageListener(new MyMarketingAdapter.ManageListener() {
            @Override
            public void onManage(View v, int position, TextView manage, TextView share, TextView more, LuckDrawBean.PromotionListBean promotion) {
               // Status "1" skips the management dialog and opens the creation screen directly
               // with type "4". Any other status opens the dialog, whose handlers follow in order:
               // edit, more settings, data, repost, scan sign-in, sign-up toggle, delete.
               if(promotion.getStatus().equals("1")){
                   StatisticsUtils.trackEvent("marketing_edit");
                   Bundle bundle = new Bundle();
                   bundle.putString("type", "4");
                   bundle.putString("promotionId36", promotion.getPromotionId36());
                   IntentUtils.startActivityWithBundle(getActivity(), CreationLotteryPartyActivity.class, bundle);
               }else {
                    StatisticsUtils.trackEvent("marketing_management");
                    DialogUtil2.showEditOperationDialog(R.layout.manage_dialog, getActivity(), new View.OnClickListener() {// 编辑
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // Type "2" is sent with the promotion id. The repost path below sends
                            // "3" and the status-1 path "4", all to the same screen.
                            bundle.putString("type", "2");
                            bundle.putString("promotionId36", promotion.getPromotionId36());
                            IntentUtils.startActivityWithBundle(getActivity(), CreationLotteryPartyActivity.class, bundle);
                            DialogUtil2.dismissDialog();
                        }
                    }, new View.OnClickListener() {// 更多设置
                        @Override
                        public void onClick(View v) {
                            StatisticsUtils.trackEvent("marketing_share_edit");
                            Bundle bundle = new Bundle();
                            bundle.putString("shareSetting", "1");
                            bundle.putString("promotionId36", promotion.getPromotionId36());
                            IntentUtils.startActivityWithBundle(getActivity(), MoreSettingsActivity.class, bundle);
                            DialogUtil2.dismissDialog();
                        }
                    }, new View.OnClickListener() {// 活动数据
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("promotionId36", promotion.getPromotionId36());
                            IntentUtils.startActivityWithBundle(getActivity(), LuckDrawDataActivity.class, bundle);
                            DialogUtil2.dismissDialog();
                        }
                    }, new View.OnClickListener() {// 再发一次
                        @Override
                        public void onClick(View v) {
                            StatisticsUtils.trackEvent("marketing_copy");
                            // The management dialog closes before the confirmation is shown, and
                            // the confirm handler closes that in turn. The screen opens only after
                            // confirming.
                            DialogUtil2.dismissDialog();
                            DialogUtil2.showDefineDialog(getActivity(), "以相同内容发布一个新活动，\n确定吗？", "", "取消", "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("type", "3");
                                    bundle.putString("promotionId36", promotion.getPromotionId36());
                                    IntentUtils.startActivityWithBundle(getActivity(), CreationLotteryPartyActivity.class, bundle);
                                    DialogUtil2.dismissDialog();
                                }
                            });
                        }
                    }, new View.OnClickListener() {// 扫码签到
                        @Override
                        public void onClick(View v) {
                            // The scan result comes back to this fragment's onActivityResult with
                            // request code 10011.
                            startActivityForResult(new Intent(getActivity(), ScanActivity.class).putExtra("from", "tabHome"), 10011);
                            DialogUtil2.dismissDialog();
                        }
                    }, new View.OnClickListener() {// 开启/关闭报名
                        @Override
                        public void onClick(View v) {
                            DialogUtil2.dismissDialog();
                            // State "0" asks to open sign-up and sends "1"; any other state asks
                            // to close and sends "0". The request is sent only from the confirm
                            // button.
                            if (promotion.getState().equals("0")) {
                                DialogUtil2.showDefineDialog(getActivity(), "确定要开启报名吗？", "", "取消", "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        setSignUpStatus("1", promotion);
                                        DialogUtil2.dismissDialog();
                                    }
                                });
                            } else {
                                DialogUtil2.showDefineDialog(getActivity(), "确定关闭报名吗？", "关闭后，参与者将无法继续报名", "取消", "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        setSignUpStatus("0", promotion);
                                        DialogUtil2.dismissDialog();
                                    }
                                });
                            }
                        }
                    }, new View.OnClickListener() {// 删除活动
                        @Override
                        public void onClick(View v) {
                            DialogUtil2.dismissDialog();
                            // Deleting also needs confirmation; deletePromotion runs only from the
                            // confirm button.
                            DialogUtil2.showDefineDialog(getActivity(), "确定删除活动？", "删除后将不可恢复，你确定继续删除吗？", "取消", "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deletePromotion(promotion);
                                    DialogUtil2.dismissDialog();
                                }
                            });
                        }
                    });
                    // Relabels the toggle entry after showEditOperationDialog, through
                    // DialogUtil2's image and text getters. State "1" gets the close icon and
                    // text; any other state gets the open ones.
                    if (promotion.getState().equals("1")) {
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
     * @Description: 删除活动
     */
    private void deletePromotion(LuckDrawBean.PromotionListBean promotion) {
        // Sends the promotion id through PromotionDetailRequest. On success it shows a toast and
        // reloads page one. On error it shows the server's errorDescribe in a dialog with one
        // button.
        new PromotionDetailRequest().loadPromotion(promotion.getPromotionId36(), new GenericCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(Object result) {
                // The result is cast to String, and handleResponse uses it only for logging.
                handleResponse((String) result);
            }

            public void handleResponse(String promotionId36) {
                super.onSuccess(promotionId36);
                LogUtils.log(TAG, "onComplete" + promotionId36);
                ToastUtils.showToast(getActivity(), "删除成功");
                loadList(3,1);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ResultErrorEntity errorEntity) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(errorEntity));
                try {
                    // The error entity is serialized with CommonUtils.toJson and parsed again so
                    // that errorDescribe can be read. optString gives an empty string if the field
                    // is absent; a parse failure only prints the stack trace and shows no dialog.
                    JSONObject jsonObject = new JSONObject(CommonUtils.toJson(errorEntity));
                    DialogUtil2.showDefineDialog(getActivity(),"删除提示",jsonObject.optString("errorDescribe"),"","我知道了",new View.OnClickListener() {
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
            public void onMessage(String message) {
                LogUtils.log(TAG, "onNetError" + message);
            }

        });
    }

    /**
     * @param pid 分享抽奖活动
     */
    public void shareLottery(String pid) {
        // Fetches the share fields for pid and on success passes them to the WeChat share helper.
        // The caller shows a loading indicator, and it is dismissed on success, on error and on a
        // message callback.
        new PromotionIdRequest().loadPromotion(pid, new GenericCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            public void handleResponse(String promotionId36) {
                super.onSuccess(promotionId36);
                LogUtils.log(TAG, "onComplete" + promotionId36);
                try {

                    // Each share field falls back to an empty string when its key is missing.
                    JSONObject deleteObject = new JSONObject(promotionId36);
                    String shareTitle = deleteObject.optString("shareTitle", "");
                    String shareUrl = deleteObject.optString("shareUrl", "");
                    String shareImage = deleteObject.optString("shareImage", "");
                    String shareDesc = deleteObject.optString("shareDesc", "");
                    dismissLoading();
                    // The image path is prefixed with ApiConfig.emptyDefault before it is passed
                    // as the last argument.
                    shareHelper.shareWebpage(getActivity(), shareTitle, shareDesc, shareUrl, ApiConfig.emptyDefault+shareImage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ResultErrorEntity errorEntity) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(errorEntity));
                dismissLoading();
            }

            @Override
            public void onMessage(String message) {
                LogUtils.log(TAG, "onNetError" + message);
                dismissLoading();
            }

        });
    }

    /**
     * @param state        1 ：开启报名 0 ：终止报名
     * @param promotionId36
     * @Description: 报名接口
     */
    private void setSignUpStatus(final String state, LuckDrawBean.PromotionListBean promotionId36) {
        // state is final so the callback can choose the toast. On success the list reloads from
        // page one and the toast names the state that was sent; errors and messages are only
        // logged.
        PromotionStateRequest entity = new PromotionStateRequest();
        entity.updateState(state, promotionId36.getPromotionId36(), new GenericCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ResultErrorEntity errorEntity) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(errorEntity));
            }

            @Override
            public void onMessage(String message) {
                LogUtils.log(TAG, "onNetError" + message);
            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            public void handleResponse(String promotionId36) {
                super.onSuccess(promotionId36);
                LogUtils.log(TAG, "onComplete" + promotionId36);
                loadList(3,1);
                adapter.notifyDataSetChanged();
                if (state.equals("0")) {
                    ToastUtils.showToast(getActivity(), "已关闭报名");
                } else {
                    ToastUtils.showToast(getActivity(), "已开启报名");
                }
            }
        });
    }
    
    /**
     * @Description: 分享事件
     */
    private void initShareMenu() {
        adapter.setShareListener(new MyMarketingAdapter.ShareListener() {
            @Override
            public void onShare(View v, int position, final LuckDrawBean.PromotionListBean promotion) {
                StatisticsUtils.trackEvent("marketing_share");
                DialogUtil2.showShareDialog(R.layout.promotion_dialog, getActivity(), new View.OnClickListener() {// 分享
                    @Override
                    public void onClick(View v) {
                        // The request starts first, then the dialog closes and the loading
                        // indicator appears; shareLottery's callbacks dismiss it.
                        shareLottery(promotion.getPromotionId36());
                        DialogUtil2.dismissDialog();
                        showLoading(true);
                    }
                }, new View.OnClickListener() {// 二维码海报
                    @Override
                    public void onClick(View v) {
                        StatisticsUtils.trackEvent("marketing_share_poster");
                        Bundle bundle = new Bundle();
                        bundle.putString("promotionId36", promotion.getPromotionId36());
                        bundle.putString("tag", "抽奖");
                        IntentUtils.startActivityWithBundle(getActivity(), PosterActivity.class, bundle);
                        DialogUtil2.dismissDialog();
                    }
                }, new View.OnClickListener() {// 活动二维码
                    @Override
                    public void onClick(View v) {
                        StatisticsUtils.trackEvent("marketing_share_code");
                        Bundle bundle = new Bundle();
                        bundle.putString("promotionUrl", promotion.getPromotionUrl());
                        IntentUtils.startActivityWithBundle(getActivity(), QRCodeActivity.class, bundle);
                        DialogUtil2.dismissDialog();
                    }
                }, new View.OnClickListener() {// 复制链接
                    @Override
                    public void onClick(View v) {
                        StatisticsUtils.trackEvent("marketing_share_link");
                        // A blank URL is not copied, and a failure toast appears instead; the
                        // dialog closes either way.
                        if (CommonUtils.isNotBlank(promotion.getPromotionUrl())) {
                            CommonUtils.copyToClipboard(getActivity(), promotion.getPromotionUrl(), "已复制到粘贴板");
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
     * @Description: 界面加载页面初始化
     */
    private void initLoadingLayout() {
        // Status 4 is set before any load and again on retry; loadList later sets 0, 1 or 3.
        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.layout_loading);
        if (loadingLayout != null) {
            loadingLayout.setStatus(4);
        }
        loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                // Retry goes back to page 1 so the reload replaces the list. When no user id is
                // stored, only the status changes.
                if (null != loadingLayout) {
                    loadingLayout.setStatus(4);
                }
                if(CommonUtils.isNotBlank(AppStore.getUserId())){
                    pageNumber = 1;
                    loadList(3,pageNumber);
                }
            }
        });
    }
    
    /**
     * @param type       抽奖活动是3
     * @param pageNumber
     * @Description: 加载数据
     */
    private void loadList(final int type, final int pageNumber) {
        // Requests one page of promotions of the given type. The final pageNumber parameter hides
        // the field, so the callback sees the page this call asked for, not the field's current
        // value.
        new PromotionTypeRequest().loadPromotionsByType(type, pageNumber, new GenericCallback() {
            @Override
            public void onComplete() {
                LogUtils.log(TAG, "--onBeginConnect");
            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            public void handleResponse(String promotionId36) {
                LogUtils.log(TAG, "onComplete--" + promotionId36);
                try {
                    JSONObject object = new JSONObject(promotionId36);
                    // getString throws if hasNextPage is missing, and the catch then leaves
                    // promotionList and the adapter as they were.
                    String hasNextPage = object.getString("hasNextPage");
                    LuckDrawBean entity=new Gson().fromJson(promotionId36, LuckDrawBean.class);
                    // A page-1 response replaces the list and also resets the field. Loads from
                    // the receiver, delete and sign-up paths pass 1 without touching the field, so
                    // the next load-more then asks for page 2. Later pages are appended.
                    if (pageNumber == 1) {
                        LuckDrawFragment.this.pageNumber = 1;
                        promotionList.clear();
                        promotionList.addAll(entity.getPromotionList());
                    } else {
                        promotionList.addAll(entity.getPromotionList());
                    }
                    adapter.setData(promotionList);

                    // An empty list after the merge shows the empty text with status 1; any rows
                    // give status 0.
                    if (promotionList.size() == 0) {
                        loadingLayout.setEmptyText("你还没有发布活动");
                        loadingLayout.setStatus(1);
                    } else {
                        loadingLayout.setStatus(0);
                    }

                    // 刷新完成
                    recyclerView.refreshComplete();
                    // Both completions are called because the response may answer either a
                    // pull-to-refresh or a load-more.
                    recyclerView.loadMoreComplete();

                    // Only the exact string "0" marks the last page; any other value turns
                    // load-more back on.
                    if (hasNextPage.equals("0")) {//没有更多数据
                        recyclerView.setNoMore(true);
                    } else {
                        recyclerView.setNoMore(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ResultErrorEntity errorEntity) {
                LogUtils.log(TAG, "--onDataError" + errorEntity.toString());
                // Any failure sets status 3, whose retry listener reloads page 1, and ends both
                // refresh states.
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
        });
    }

    @Override
    public void onDestroyView() {
        // Each view creation registers the receiver once, so unregistering here keeps
        // registrations even when the retained fragment's view is rebuilt.
        super.onDestroyView();
        //注销广播
        getActivity().unregisterReceiver(loginReceiver);
    }
}
