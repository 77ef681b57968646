/*
 * Builds a three-page marketing screen where an IndicatorController keeps a tab strip and a view
 * pager in step. The pages are H5, sign-up and lucky-draw lists. initViews fills the fragments and
 * titles lists in matching order and hands them to an inner adapter, which reads both lists to
 * build the tabs and the pages. A tab tap and a page change both reset every tab label to normal
 * weight and then bold the current one. As the last setup step it requests the publishing user's
 * profile and writes some of its fields to AppStore.
 */
package com.belnevex.pro.hudongba.activity;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.request2.PublishUserRequest;

import com.jaeger.library.StatusBarUtil;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.mymarketing.list.LuckDrawFragment;
import com.belnevex.pro.hudongba.activity.mymarketing.list.MarketingSignUpFragment;
import com.belnevex.pro.hudongba.activity.mymarketing.list.PromotionListFragment;
import com.belnevex.pro.hudongba.base.BaseTabActivity;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.view.uiview.indicator.IndicatorController;
import com.belnevex.pro.hudongba.view.uiview.indicator.IndicatorTabBar;
import com.belnevex.pro.hudongba.view.uiview.indicator.ScrollIndicatorView;
import com.belnevex.pro.hudongba.view.uiview.indicator.slidebar.DrawableScrollBar;
import com.belnevex.pro.hudongba.view.uiview.indicator.transition.TabTransitionBuilder;
import com.belnevex.pro.hudongba.view.uiview.viewpager.ConflictViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TabMyMarketingActivity extends BaseTabActivity implements
        View.OnClickListener {

    private static final String TAG = "TabMyMarketingActivity";

    private View contentView;
    private ScrollIndicatorView indicatorView;
    private IndicatorController tabController;
    private ConflictViewPager viewPager;
    private LayoutInflater inflater;
    private MarketingPagerAdapter pagerAdapter;

    /**
     * fragments and titles are parallel lists, so index i of titles labels the page at index i of
     * fragments. The adapter counts pages from fragments but reads labels from titles, so the two
     * lists must stay the same length.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // White status bar plus the light-status-bar flag, so the system draws dark status icons
        // on the light background.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_my_marketing, null);
        setContentView(contentView);
        initViews();
    }

    private void initViews() {

        indicatorView = (ScrollIndicatorView) findViewById(R.id.tabs);
        viewPager = (ConflictViewPager) findViewById(R.id.vp_home);
        // Asks the pager to keep three pages on each side of the current one; with only three
        // pages this covers all of them.
        viewPager.setOffscreenPageLimit(3);

        PromotionListFragment fragment1 = new PromotionListFragment();
        LuckDrawFragment fragment2 = new LuckDrawFragment();
        MarketingSignUpFragment fragment3 = new MarketingSignUpFragment();

        // The add order differs from the creation order: the sign-up list goes second and the
        // lucky-draw list third, matching the titles added below.
        fragments.add(fragment1);//h5列表
        fragments.add(fragment3);//报名列表
        fragments.add(fragment2);//抽奖列表

        titles.add("H5");
        titles.add("报名");
        titles.add("抽奖");

        // The tab bar is fetched once here and captured by both listeners below, which look up
        // each tab's TextView in it by position.
        tabController = new IndicatorController(indicatorView, viewPager);
        final IndicatorTabBar tabBar = tabController.getTabBar();

        Drawable drawable = getResources().getDrawable(R.mipmap.dihuaxian);
        // The 5 dp margin is converted to pixels before it is given to the underline drawable bar.
        final int verticalMargin = CommonUtils.dpToPx(this, 5.0);
        DrawableScrollBar scrollBar = new DrawableScrollBar(this, tabBar, drawable, verticalMargin);

        inflater = LayoutInflater.from(getApplicationContext());
        pagerAdapter = new MarketingPagerAdapter(getSupportFragmentManager());
        tabController.setAdapter(pagerAdapter);
        tabController.setPageCanSwitch(false);

        //设置切换tab时的动画
        TabTransitionBuilder tabTransitionBuilder = new TabTransitionBuilder();
        indicatorView.setOnTransitionListener(tabTransitionBuilder
                .setColor(0xff000000, getResources().getColor(R.color.theme_color_8)).setSize(19.2f, 16f));

        // Page 0 is the first page shown, so its label starts bold; from then on the listeners
        // below move the bold label.
        TextView tabItemView = CommonUtils.getTabTextView(tabBar, 0);
        tabItemView.setTypeface(Typeface.DEFAULT_BOLD);
        //设置滑动indicator
        indicatorView.setScrollBar(scrollBar);
        // Runs when the shown page changes: every title's tab goes back to normal weight, then
        // only the current position is bolded.
        tabController.setOnIndicatorPageChangeListener(new IndicatorController.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItemPosition, int currentItemPosition) {
                for (int j = 0; j < titles.size(); j++) {
                    TextView tabItemView = CommonUtils.getTabTextView(tabBar, j);
                    tabItemView.setTypeface(Typeface.DEFAULT);
                }
                CommonUtils.getTabTextView(tabBar, currentItemPosition).setTypeface(Typeface.DEFAULT_BOLD);
            }
        });

        // A tab tap goes through onTabSelected, which moves the pager and updates the label
        // weights itself.
        indicatorView.setOnItemSelectListener((selectItemView, selectPosition, preSelectPosition) -> {
            onTabSelected(tabBar, selectItemView, selectPosition, preSelectPosition);
        });
        // The profile request is sent after the tabs are wired; its result only goes to AppStore
        // and does not touch these views.
        loadShopInfo();
    }

    private void onTabSelected(IndicatorTabBar tabBar, View selectItemView, int selectPosition, int preSelectPosition) {

        // false jumps straight to the page without a scroll animation.
        tabController.setCurrentItem(selectPosition, false);

        // The loop bound is titles.size(), so every position from 0 to titles.size() - 1 must have
        // a tab in the bar.
        for (int j = 0; j < titles.size(); j++) {
            TextView tabItemView = CommonUtils.getTabTextView(tabBar, j);
            tabItemView.setTypeface(Typeface.DEFAULT);
        }
        CommonUtils.getTabTextView(tabBar, selectPosition).setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * 计算文本的宽度
     */
    private int measureTextWidth(TextView tv) {
        // A null view measures as 0, so the caller's width becomes just the padding.
        if (tv == null) {
            return 0;
        }
        Rect bounds = new Rect();
        String string = tv.getText().toString();
        Paint testPaint = tv.getPaint();
        // 得到使用该paint写上text的时候,像素为多少
        testPaint.getTextBounds(string, 0, string.length(), bounds);
        // Returns the right edge of the text's tight bounds, not only its width. For example,
        // bounds with left 2 and width 40 give 42.
        return bounds.left + bounds.width();
    }

    /**
     * viewpager适配器
     */
    private class MarketingPagerAdapter extends IndicatorController.IndicatorFragmentAdapter {

        public MarketingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Both branches give fragments.size(), so an empty list reports 0 pages.
            if (fragments.size() > 0) {
                return fragments.size();
            }
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getTabView(final int position, View convertView, ViewGroup container) {
            // Reuses a recycled tab view when one is passed in; otherwise it inflates one without
            // attaching it, and the tab bar adds it.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_tabhome_classify, container, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tv_classify);
            textView.setText(titles.get(position));
            int paddingLeft = CommonUtils.dpToPx(getApplicationContext(), 25.0);
            // Tab width is 25 dp plus 1.1 times the measured text. For example, if 25 dp comes to
            // 75 px and the text measures 40 px, the width is 75 + 44 = 119 px.
            textView.setWidth(paddingLeft + (int) (1.1f * measureTextWidth(textView)));
            return convertView;
        }

        @Override
        public Fragment getItem(int position) {

            // Pages are the prebuilt fragments, never new ones. Both branches return the same list
            // element, so a null entry would be returned as null.
            Fragment fragment = fragments.get(position);

            if (fragment != null) {

                return fragment;
            }
            return fragments.get(position);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 获取商家信息
     */
    private void loadShopInfo() {
        // The user id comes from AppStore, and the request for that id goes out from here.
        String userId = AppStore.getUserId();
        PublishUserRequest request = new PublishUserRequest();
        request.loadPublishUser(userId, new GenericCallback<String>() {
            @Override
            public void onSuccess(final String data) {
                super.onSuccess(data);
                LogUtils.log(TAG, "onComplete" + data);
                // optString returns an empty string for a missing key, so absent fields are saved
                // as empty. Only a parse failure of the whole string skips every save, because
                // each save runs after parsing.
                JSONObject shopInfoJson = null;
                try {
                    shopInfoJson = new JSONObject(data);
                    String publishUserName = shopInfoJson.optString("shopName");
                    String logo = shopInfoJson.optString("shopLogo");
                    String authState = shopInfoJson.optString("authState");
                    String authType = shopInfoJson.optString("authType");
                    String applyState = shopInfoJson.optString("applyValidateState");
                    AppStore.saveUserName(TabMyMarketingActivity.this, publishUserName);
                    AppStore.saveUserHead(TabMyMarketingActivity.this, logo);
                    AppStore.savePublishAuthState(TabMyMarketingActivity.this, authState);
                    AppStore.savePublishApplyValidateState(TabMyMarketingActivity.this, applyState);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ResultErrorEntity errorEntity) {
                // Failures are only logged; nothing is saved and the screen is left unchanged.
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(errorEntity));
            }

            @Override
            public void onMessage(String message) {
                LogUtils.log(TAG, "onNetError" + message);
            }
        });
    }
}
