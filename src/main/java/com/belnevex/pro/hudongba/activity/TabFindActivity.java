/*
 * Builds a discovery screen whose scrolling list carries a header (an endless banner pager plus
 * marketing entries) and a footer button. onCreate calls initViews first, because the loaders'
 * callbacks use the views, adapters and lists it creates, and then starts three requests. Type "1"
 * fills homeList for the banner, type "2" fills homeListMore for the list, and the marketing
 * request fills marketingList. The loaders refill these same list objects and notify the adapters
 * that were built around them. A floating gift button is shown or hidden by a broadcast receiver,
 * by initMonitor on each resume and by a gift status request, and each of these checks requires
 * the configured flag giftEnabledFlag to equal "1".
 */
package com.belnevex.pro.hudongba.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.api.config.ApiConfig;
import app.api.service.adapter.HomeFindAdapter;
import app.api.service.adapter.MarketingListAdapter;
import app.api.service.adapter.PosterPagerAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.HomeListEnity;
import app.api.service.entity.HomeMarketingListEntity;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.request2.GiftStatusRequest;
import app.api.service.request2.HomeAdListRequest;
import app.api.service.request2.MarketingListRequest;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.personalcenter.PhoneLoginActivity;
import com.belnevex.pro.hudongba.activity.templatebase.PlayDetailsActivity;
import com.belnevex.pro.hudongba.activity.templatebase.PlayTypeActivity;
import com.belnevex.pro.hudongba.app.MainApplication;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.base.BaseTabActivity;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.CopywriterUtil;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.LoginUtils;
import com.belnevex.pro.hudongba.utils.StatisticsUtils;
import com.belnevex.pro.hudongba.view.BannerDotsHelper;
import com.belnevex.pro.hudongba.view.CustomListView.HorizontalListView;
import com.belnevex.pro.hudongba.view.image.ImageLoader;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import com.belnevex.pro.hudongba.view.xrecylerview.HomeRecyclerView;
import com.belnevex.pro.hudongba.view.xrecylerview.LoadingListener;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Find Page
 */
public class TabFindActivity extends BaseTabActivity implements View.OnClickListener {

    /**
     * Log tag used only by the gift status error callback.
     */
    private static final String TAG = "TabFindActivity";

    private View rootView;
    private LoadingLayout loadingLayout;
    private HomeRecyclerView recyclerView;

    private HorizontalListView marketingTypeList;
    private RelativeLayout marketingLayout;
    private RoundedImageView marketingH5Image;
    private RoundedImageView marketingApplyImage;
    private RoundedImageView marketingLotteryImage;

    private HomeFindAdapter homeAdapter;
    private MarketingListAdapter marketingAdapter;
    /**
     * Banner items from type "1". They are cleared and refilled in place so that bannerAdapter,
     * which was built with this list, sees them after notifyDataSetChanged.
     */
    private List<HomeListEnity> homeList;
    /**
     * Rows from type "2" shown under the header, handed to homeAdapter.setData after each load.
     */
    private List<HomeListEnity> homeListMore;
    /**
     * Marketing entries, refilled in place for marketingAdapter in the same way as homeList.
     */
    private List<HomeMarketingListEntity> marketingList;

    private PosterPagerAdapter bannerAdapter;
    private ViewPager adViewPager;
    /**
     * One indicator view per banner item, rebuilt by refreshDots. onPageSelected maps a pager page
     * to an index here by modulo of this list's size.
     */
    private List<ImageView> dotViews;
    private LinearLayout dotsLayout;
    private BannerDotsHelper bannerAutoScroller;

    private RelativeLayout bannerLayout;
    private ImageView giftButton;
    /**
     * Read once in initViews. Every path that shows the gift button or the gift popup also
     * requires this value to be "1".
     */
    private String giftEnabledFlag;
    /**
     * Last banner index selected by the user. It is passed to refreshDots so that a reload keeps
     * the same dot highlighted when that index still exists.
     */
    private int currentBannerIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so the layout's root parameters come from setContentView.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_tab_find, null);
        setContentView(rootView);
        // Must run before the loaders below: their callbacks write to loadingLayout, recyclerView,
        // the adapters and the lists that are created here.
        initViews();
        loadHomeList("1");
        loadHomeList("2");
        loadMarketingBanners();
    }

    private void initViews() {
        // The action string concatenates to "isShowRedPackge.action". giftReceiver is a field
        // initializer, so it already exists before onCreate, and it is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("isShowRedPackge" + ".action");
        registerReceiver(giftReceiver,intentFilter);

        giftEnabledFlag = CopywriterUtil.getCopywriter("pro_gift_is_open");
        homeListMore = new ArrayList<>();
        homeList = new ArrayList<>();
        marketingList = new ArrayList<>();
        loadingLayout = findViewById(R.id.loading_layout);
        recyclerView = findViewById(R.id.find_recy);
        giftButton = findViewById(R.id.getGift);
        giftButton.setOnClickListener(this);

        // Remote image paths from the copywriter config are always prefixed with
        // ApiConfig.emptyDefault, here and below. The small gift image is decoded as a GIF, and
        // its source bytes are kept in the disk cache.
        Glide.with(this).load(ApiConfig.emptyDefault + CopywriterUtil.getCopywriter("pro_gift_small")).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(giftButton);
        String picUrl = CopywriterUtil.getCopywriter("pro_syzqpicon");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Passing recyclerView as parent without attaching it lets the header's layout parameters
        // resolve. The view is attached later through addHeaderView.
        View headerView = LayoutInflater.from(this).inflate(R.layout.home_find_header, recyclerView, false);
        adViewPager = headerView.findViewById(R.id.ad_vp);
        ImageView launchImageView = headerView.findViewById(R.id.top_icon);
        ImageLoader.loadUrl(this, ApiConfig.emptyDefault + picUrl, launchImageView);

        View footerView = LayoutInflater.from(this).inflate(R.layout.layout_home_footerview, recyclerView, false);
        footerView.findViewById(R.id.jump_bt).setOnClickListener(this);

        // The pager auto-scroller. initBanner, onPageScrollStateChanged and updateDotsVisibility
        // all drive it through play and pause.
        bannerAutoScroller = new BannerDotsHelper(adViewPager);
        dotsLayout = headerView.findViewById(R.id.ad_point);
        bannerLayout = headerView.findViewById(R.id.vp_layout);

        // Needs adViewPager, dotsLayout and bannerAutoScroller, which are assigned just above.
        initBanner();

        marketingTypeList = (HorizontalListView) headerView.findViewById(R.id.marketing_type_list);
        marketingLayout = (RelativeLayout) headerView.findViewById(R.id.marketing_layout);
        marketingH5Image = (RoundedImageView) headerView.findViewById(R.id.marketing_h5);
        marketingApplyImage = (RoundedImageView) headerView.findViewById(R.id.marketing_apply);
        marketingLotteryImage = (RoundedImageView) headerView.findViewById(R.id.marketing_lottery);

        marketingH5Image.setOnClickListener(this);
        marketingApplyImage.setOnClickListener(this);
        marketingLotteryImage.setOnClickListener(this);

        marketingAdapter = new MarketingListAdapter(marketingList, this);
        marketingTypeList.setAdapter(marketingAdapter);

        // Header and footer are attached before setAdapter, so the recycler view has them when the
        // adapter is set.
        recyclerView.addHeaderView(headerView);
        recyclerView.addFootView(footerView);
        homeAdapter = new HomeFindAdapter(this);
        recyclerView.setAdapter(homeAdapter);
        // No paging exists: onLoadMore only ends the loading state. Pull-to-refresh reissues all
        // three requests through refreshHomeList, which keeps the banner's current page.
        recyclerView.setLoadingListener(new LoadingListener() {
            @Override
            public void onLoadMore() {
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onRefresh() {
                refreshHomeList("1");
                refreshHomeList("2");
                loadMarketingBanners();
            }
        });

        // Retry goes through loadHomeList, the same path as onCreate, so the banner is moved back
        // to its start page.
        loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                loadHomeList("1");
                loadHomeList("2");
                loadMarketingBanners();
            }
        });

        marketingTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions map to events h5, activity and lottery. Any position above 1 counts as
                // lottery for the event, but playType is still position + 1, so position 2 gives
                // "3", matching the marketing_lottery click in onClick.
                if (position == 0) {
                    StatisticsUtils.trackEvent("h5");
                } else if (position == 1) {
                    StatisticsUtils.trackEvent("activity");
                } else {
                    StatisticsUtils.trackEvent("lottery");
                }
                Bundle bundle = new Bundle();
                bundle.putString("type", "1");
                bundle.putString("promotionId36", "");
                bundle.putString("playType",position + 1 + "");
                IntentUtils.startActivityWithBundle(TabFindActivity.this, PlayTypeActivity.class, bundle);
            }
        });

        homeAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<HomeListEnity>() {
            @Override
            public void onItemClick(View view, int position, HomeListEnity item) {
                // The event name appends the position and then the digit 1. For example, position
                // 3 gives "homepage_list_31".
                StatisticsUtils.trackEvent("homepage_list_" + position + "1");
                Intent intent = new Intent(TabFindActivity.this, PlayDetailsActivity.class);
                intent.putExtra("exampleId", item.id);
                startActivity(intent);
            }
        });
    }

    /**
     * Listener to check whether to show the red packet dialog or not
     */
    BroadcastReceiver giftReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The popup opens only when both this extra and giftEnabledFlag are "1". Both dialog
            // buttons store privacy_packet as "2", and initMonitor reads that value to show the
            // gift button to logged-out users.
            String isShowRedPackage = intent.getStringExtra("isShowRedPackge");
            if (isShowRedPackage.equals("1") && giftEnabledFlag.equals("1")) {
                // The confirm handler opens the gift, which sends a logged-out user to login,
                // before storing the flag. The cancel handler stores the flag and shows the
                // floating button instead.
                DialogUtil.showAdDialog(TabFindActivity.this, ApiConfig.emptyDefault + CopywriterUtil.getCopywriter("pro_gift_big"),
                        v -> {
                            // open the red packet page
                            openGift();
                            LoginUtils.saveString(MainApplication.appContext, "SPNewUtil.privacy_packet","2");
                        }, v -> {
                            LoginUtils.saveString(MainApplication.appContext, "SPNewUtil.privacy_packet","2");
                            giftButton.setVisibility(View.VISIBLE);
                        });
            }
        }
    };

    // check if the red packet can be shown or not
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so gift visibility is rechecked each time the screen returns to
        // the foreground, for example after login.
        initMonitor();
    }

    /**
     * For a logged-in user, this starts loadGiftInfo and compares the stored giftCode with the
     * giftCode field of the JSON config pro_gift_info. When the codes differ, the stored code is
     * not blank and the flag is "1", the new code is saved before the popup is shown, so each new
     * code pops up once. For example, stored "A" against config "B" hides the button, stores "B"
     * and shows the dialog, and the next resume finds them equal. A blank stored code skips the
     * popup and stays blank. Whenever loadGiftInfo's callback runs, it sets the button's
     * visibility again.
     */
    public void initMonitor(){
        try {
            if (CommonUtils.isUserLoggedIn()) {
                loadGiftInfo();
                String localGiftCode = LoginUtils.getString(MainApplication.appContext, "SPNewUtil.giftCode", "");
                String packetData = CopywriterUtil.getCopywriter("pro_gift_info");
                JSONObject packetJson = new JSONObject(packetData);
                // if local code is not the same as server code
                if (packetJson.has("giftCode") && !localGiftCode.equals(packetJson.getString("giftCode"))) {
                    // show gift popup
                    if (CommonUtils.isNotBlank(localGiftCode) && giftEnabledFlag.equals("1")) {
                        giftButton.setVisibility(View.GONE);
                        LoginUtils.saveString(MainApplication.appContext, "SPNewUtil.giftCode", packetJson.getString("giftCode"));
                        DialogUtil.showAdDialog(this, ApiConfig.emptyDefault + CopywriterUtil.getCopywriter("pro_gift_big"),
                                this::onGiftPopupConfirm, this::onGiftPopupCancel);
                    }
                }
            } else {
                // For a logged-out user, the button is only shown, never hidden, and only after a
                // popup button has stored "2" and while the flag is "1".
                String privacyValue = LoginUtils.getString(MainApplication.appContext, "SPNewUtil.privacy_packet","");
                if (CommonUtils.isNotBlank(privacyValue)){
                    if (privacyValue.equals("2") && giftEnabledFlag.equals("1")) {
                        giftButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            // Catches the JSONException from parsing the config, among others. The button keeps
            // whatever visibility it had.
            e.printStackTrace();
        }
    }

    /**
     * Confirm handler for the initMonitor popup, which opens only for logged-in users. It opens
     * the gift URL directly, without the login check in openGift.
     */
    private void onGiftPopupConfirm(View view) {
        LoginUtils.saveString(MainApplication.appContext, "SPNewUtil.privacy_packet","2");
        CommonUtils.openWebView(this, CopywriterUtil.getCopywriter("pro_gift_url"), "");
        giftButton.setVisibility(View.VISIBLE);
    }

    private void onGiftPopupCancel(View view) {
        LoginUtils.saveString(MainApplication.appContext, "SPNewUtil.privacy_packet","2");
        giftButton.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the server for the gift status. The button is shown only when the returned string is
     * "0" and the flag is "1", and hidden otherwise. Errors are logged and leave the button
     * unchanged.
     */
    private void loadGiftInfo() {
        GiftStatusRequest statusRequest = new GiftStatusRequest();
        statusRequest.loadGiftStatus(new GenericCallback() {
            @Override
            public void onSuccess(Object object) {
                handleGiftStatus((String) object);
            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ResultErrorEntity errorEntity) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(errorEntity));
            }

            private void handleGiftStatus(String statusCode) {
                if (statusCode.equals("0") && giftEnabledFlag.equals("1")) {
                    giftButton.setVisibility(View.VISIBLE);
                } else {
                    giftButton.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Runs once from initViews while homeList is still empty, so the adapter, the offscreen limit
     * and the start page all see size 0. Later loads only notify the adapter and move the page.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initBanner() {

        dotViews = new ArrayList<>();
        bannerAdapter = new PosterPagerAdapter(this, homeList);
        adViewPager.setAdapter(bannerAdapter);
        adViewPager.setOffscreenPageLimit(homeList.size());
        // Page positions are turned back into list indices with modulo in onPageSelected and
        // onAdClick. Starting at size*10000 gives a multiple of the size, so the pager opens on
        // the first item with room to swipe backwards. For example, 3 items start at page 30000,
        // and 30000 % 3 = 0. This method runs once from initViews, while homeList is still empty,
        // so loadHomeList sets the same start page once the banner items arrive.
        adViewPager.setCurrentItem(homeList.size() * 10000);
        adViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int page_Id) {
                // Maps the endlessly repeating page number back to an item. For example, page
                // 30002 with 3 dots gives index 2, which is also stored for later dot rebuilds.
                int selectedIndex = page_Id % dotViews.size();
                currentBannerIndex = selectedIndex;
                if (dotViews.size() > 0) {
                    for (int i = 0; i < dotViews.size(); i++) {
                        dotViews.get(i).setBackgroundResource(R.drawable.home_dot_trans_10);
                    }
                    dotViews.get(selectedIndex).setBackgroundResource(R.drawable.home_dot_blue);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // States 0 and 1 are ViewPager's idle and dragging states, so auto-scroll stops
                // while the user drags and resumes once the pager settles. The settling state is
                // ignored.
                switch (state) {
                    case 0:
                        // 开始播放
                        bannerAutoScroller.play();
                        break;
                    case 1:
                        // 停止播放
                        bannerAutoScroller.pause();
                        break;
                    default:
                        break;
                }
            }
        });
        bannerAdapter.setListener(new PosterPagerAdapter.AdClickListener() {
            @Override
            public void onAdClick(View clickView, int position) {
                // Uses the same modulo as onPageSelected. With 3 items, page 30004 opens the
                // appUrl of item 1.
                int adIndex = position % homeList.size();
                CommonUtils.openWebView(TabFindActivity.this, homeList.get(adIndex).appUrl,"");
            }
        });

        // Auto-scroll starts before any item is loaded. updateDotsVisibility pauses it again after
        // a load when there are fewer than two items.
        bannerAutoScroller.play();
    }

    /**
     * Rebuilds one dot per banner item, each with 15-pixel width and height and 10-pixel side
     * margins, highlighting selectedIndex. If selectedIndex is past the new size, for example 4
     * after a reload to 3 items, no dot is highlighted until the next page selection.
     */
    public void refreshDots(int selectedIndex) {
        dotViews.clear();
        dotsLayout.removeAllViews();
        for (int i = 0; i < homeList.size(); i++) {
            ImageView dotImage = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
            lp.setMargins(10, 0, 10, 0);
            dotImage.setLayoutParams(lp);
            if (i == selectedIndex) {
                dotImage.setBackgroundResource(R.drawable.home_dot_blue);
            } else {
                dotImage.setBackgroundResource(R.drawable.home_dot_trans_10);
            }
            dotsLayout.addView(dotImage, lp);
            dotViews.add(dotImage);
        }
    }

    /**
     * With zero or one banner item, swiping has nothing to show, so auto-scroll is paused and the
     * dots are hidden. Two or more items restart auto-scroll.
     */
    public void updateDotsVisibility() {
        if (homeList.size() > 1) {
            bannerAutoScroller.play();
            dotsLayout.setVisibility(View.VISIBLE);
        } else {
            bannerAutoScroller.pause();
            dotsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The first-load and retry path. On error it hides the list and sets the loading layout to
     * status 3. On success it sets status 0 and shows the list. Type "1" fills the banner and type
     * "2" fills the list rows.
     */
    private void loadHomeList(String type) {
        HomeAdListRequest homeListRequest = new HomeAdListRequest();

        homeListRequest.loadHomeAds(type, new GenericCallback<HomeListEnity>() {
            @Override
            public void onComplete() {
                loadingLayout.setStatus(4);
            }

            @Override
            public void onError(ResultErrorEntity errorEntity) {
                recyclerView.refreshComplete();
                loadingLayout.setStatus(3);
                recyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onMessage(String message) {
                loadingLayout.setStatus(3);
                recyclerView.refreshComplete();
            }

            @Override
            public void onListLoaded(List<HomeListEnity> elements) {
                recyclerView.refreshComplete();
                loadingLayout.setStatus(0);
                recyclerView.setVisibility(View.VISIBLE);
                if (type.equals("1")) {
                    // header list
                    homeList.clear();
                    homeList.addAll(elements);
                    bannerAdapter.notifyDataSetChanged();
                    refreshDots(currentBannerIndex);
                    updateDotsVisibility();
                    List<String> imagesList = new ArrayList<>();
                    for (int i = 0; i < homeList.size(); i++) {
                        imagesList.add(ApiConfig.emptyDefault + homeList.get(i).image);
                    }
                    if (homeList.size() > 0) {///首页轮播广告
                        // Jumps without animation to a multiple of the new size, so the banner
                        // restarts at item 0 after a first load or a retry. refreshHomeList skips
                        // this step and keeps the current page.
                        adViewPager.setCurrentItem(homeList.size() * 10000, false);
                        bannerLayout.setVisibility(View.VISIBLE);
                    } else {
                        bannerLayout.setVisibility(View.GONE);
                    }
                } else {
                    // list below the header
                    homeListMore.clear();
                    homeListMore.addAll(elements);
                    homeAdapter.setData(homeListMore);
                    recyclerView.setNoMoreGone(true);
                }
            }
        });
    }

    /**
     * The pull-to-refresh path. It differs from loadHomeList in that errors set status 2 and keep
     * the list visible, onComplete does nothing, and the banner's page is not reset.
     */
    private void refreshHomeList(String type) {
        HomeAdListRequest homeListRequest = new HomeAdListRequest();
        homeListRequest.loadHomeAds(type, new GenericCallback<HomeListEnity>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(ResultErrorEntity errorEntity) {
                loadingLayout.setStatus(2);
                recyclerView.refreshComplete();
            }

            @Override
            public void onMessage(String message) {
                loadingLayout.setStatus(2);
                recyclerView.refreshComplete();
            }

            @Override
            public void onListLoaded(List<HomeListEnity> elements) {
                loadingLayout.setStatus(0);
                recyclerView.refreshComplete();
                if (type.equals("1")) {
                    // banner
                    homeList.clear();
                    homeList.addAll(elements);
                    bannerAdapter.notifyDataSetChanged();
                    refreshDots(currentBannerIndex);
                    updateDotsVisibility();
                    List<String> imagesList = new ArrayList<>();
                    for (int i = 0; i < homeList.size(); i++) {
                        imagesList.add(ApiConfig.emptyDefault + homeList.get(i).image);
                    }
                    if (homeList.size() > 0) {
                        bannerLayout.setVisibility(View.VISIBLE);
                    } else {
                        bannerLayout.setVisibility(View.GONE);
                    }
                } else {
                    // list below banner
                    homeListMore.clear();
                    homeListMore.addAll(elements);
                    homeAdapter.setData(homeListMore);
                    recyclerView.setNoMoreGone(true);
                }

            }
        });
    }

    /**
     * More than three entries use the scrolling marketing list. Three or fewer use the fixed
     * layout of three images, which take the images of elements 0, 1 and 2. Errors and messages
     * are ignored, so the previous entries stay on screen.
     */
    private void loadMarketingBanners() {

        MarketingListRequest marketingListRequest = new MarketingListRequest();

        marketingListRequest.loadMarketingList(new GenericCallback<HomeMarketingListEntity>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ResultErrorEntity errorEntity) {

            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onListLoaded(List<HomeMarketingListEntity> elements) {
                try {
                    if (elements.size() > 3) {
                        marketingTypeList.setVisibility(View.VISIBLE);
                        marketingLayout.setVisibility(View.GONE);
                    } else {
                        marketingTypeList.setVisibility(View.GONE);
                        marketingLayout.setVisibility(View.VISIBLE);
                    }
                    // The list is refilled before the images are loaded, so the adapter is updated
                    // even when an image step throws inside this try.
                    marketingList.clear();
                    marketingList.addAll(elements);
                    marketingAdapter.notifyDataSetChanged();

                    ImageLoader.loadUrl(TabFindActivity.this, ApiConfig.emptyDefault + elements.get(0).imgUrl, marketingH5Image);
                    ImageLoader.loadUrl(TabFindActivity.this, ApiConfig.emptyDefault + elements.get(1).imgUrl, marketingApplyImage);
                    ImageLoader.loadUrl(TabFindActivity.this, ApiConfig.emptyDefault + elements.get(2).imgUrl, marketingLotteryImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The three fixed marketing images start PlayTypeActivity with playType "1", "2" and "3",
        // the same bundles the marketing list builds for positions 0 to 2. The footer's jump
        // button reopens MainActivity with tab extra "play_tab".
        switch (view.getId()) {
            case R.id.getGift:
                openGift();
                break;
            case R.id.jump_bt:
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("tab", "play_tab");
                startActivity(intent);
                break;
            case R.id.marketing_h5:
                StatisticsUtils.trackEvent("h5");
                Bundle bundleH5 = new Bundle();
                bundleH5.putString("type", "1");
                bundleH5.putString("promotionId36", "");
                bundleH5.putString("playType","1");
                IntentUtils.startActivityWithBundle(TabFindActivity.this, PlayTypeActivity.class, bundleH5);
                break;

            case R.id.marketing_apply:
                StatisticsUtils.trackEvent("activity");
                Bundle bundleApply = new Bundle();
                bundleApply.putString("type", "1");
                bundleApply.putString("promotionId36", "");
                bundleApply.putString("playType","2");
                IntentUtils.startActivityWithBundle(TabFindActivity.this, PlayTypeActivity.class, bundleApply);
                break;

            case R.id.marketing_lottery:
                StatisticsUtils.trackEvent("lottery");
                Bundle bundleLottery = new Bundle();
                bundleLottery.putString("type", "1");
                bundleLottery.putString("promotionId36", "");
                bundleLottery.putString("playType","3");
                IntentUtils.startActivityWithBundle(TabFindActivity.this, PlayTypeActivity.class, bundleLottery);
                break;

        }
    }

    /**
     * Logged-in users go straight to the configured gift URL. Others are sent to
     * PhoneLoginActivity with "from" set to "1".
     */
    public void openGift() {
        if (CommonUtils.isUserLoggedIn()) {
            CommonUtils.openWebView(this, CopywriterUtil.getCopywriter("pro_gift_url"), "");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("from", "1");
            IntentUtils.startActivityWithBundle(this, PhoneLoginActivity.class, bundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initViews.
        unregisterReceiver(giftReceiver);
    }
}
