/*
 * Template-library screen whose tabs are the top-level industries, with one PlayTemplateFragment2
 * page per tab, plus a second-level industry list used as a filter. onCreate sets up the views and
 * loading layout, registers on EventBus, then starts both list requests. The tabs and pages are
 * built only when the top-level list arrives, with a "热门" entry with empty id inserted first.
 * Sticky MessageFollow events choose the selected second-level entry. Each tab or page change then
 * passes the position, both lists and that selection to the current page's fragment, and onDestroy
 * undoes the registration.
 */
package com.belnevex.pro.hudongba.activity;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.MessageFollow;
import app.api.service.entity.PlayOneIndustryEntity;
import app.api.service.entity.PlayTwoIndustryEntity;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.request2.PlayOneIndustryRequest;
import app.api.service.request2.PlayTwoIndustryRequest;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.templatebase.playtemplate.PlayTemplateFragment2;
import com.belnevex.pro.hudongba.base.BaseTabActivity;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import com.belnevex.pro.hudongba.view.uiview.indicator.IndicatorController;
import com.belnevex.pro.hudongba.view.uiview.indicator.IndicatorTabBar;
import com.belnevex.pro.hudongba.view.uiview.indicator.ScrollIndicatorView;
import com.belnevex.pro.hudongba.view.uiview.indicator.slidebar.DrawableScrollBar;
import com.belnevex.pro.hudongba.view.uiview.indicator.transition.TabTransitionBuilder;
import com.belnevex.pro.hudongba.view.uiview.viewpager.ConflictViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 模板库
 */
public class TabPlayActivity extends BaseTabActivity {


    /**
     * Page i shows top-level industry i. getCount reads this list while getTabView reads
     * oneIndustryList, so both must have the same size, which createFragments ensures.
     */
    private List<PlayTemplateFragment2> fragments = new ArrayList<>();
    private ScrollIndicatorView indicatorView;
    private ConflictViewPager viewPager;
    private IndicatorController tabController;
    private LoadingLayout loadingLayout;
    private List<PlayTwoIndustryEntity> twoIndustryList;
    private List<PlayOneIndustryEntity> oneIndustryList;
    /**
     * currentItem is written only by the page-change listener. selectedId and selectedIndex are
     * written only by onMessageEvent, and start as "" and 0 to match the "全部" entry at index 0.
     */
    private int currentItem = 0;
    private String selectedId = "";
    private int selectedIndex;

    private IndicatorController.IndicatorFragmentAdapter pagerAdapter = new IndicatorController.IndicatorFragmentAdapter(getSupportFragmentManager()) {
        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public View getTabView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.layout_tabhome_classify, viewGroup, false);
            }
            TextView textView = view.findViewById(R.id.tv_classify);
            textView.setText(oneIndustryList.get(i).name);
            // Tab width is 30 dp plus 1.1 times the text. For example, if 30 dp comes to 90 px and
            // the text measures 50 px, the width is 90 + 55 = 145 px.
            int paddingLeft = CommonUtils.dpToPx(getApplicationContext(), 30.0);
            textView.setWidth(paddingLeft + (int) (1.1f * measureTextWidth(textView)));
            return view;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_play);
        initViews();
        // Registering after initViews means a sticky MessageFollow delivered during registration
        // finds twoIndustryList created. The list is still empty at that point, so the range check
        // in onMessageEvent drops the event.
        EventBus.getDefault().register(this);
        loadIndustryData();
    }

    private void initViews() {
        twoIndustryList = new ArrayList<>();
        oneIndustryList = new ArrayList<>();

        loadingLayout = findViewById(R.id.layout_loading);
        loadingLayout.setStatus(0);
        indicatorView = findViewById(R.id.tabs);
        findViewById(R.id.layout_title_bar_back).setVisibility(View.GONE);
        findViewById(R.id.btn_title_bar_skip).setVisibility(View.GONE);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("模板库");
        viewPager = findViewById(R.id.vp_home);
        // A retry repeats both requests, and a successful top-level load rebuilds the pages.
        loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                loadIndustryData();
            }
        });
    }

    /**
     * Rebuilds all pages from scratch, so a retry never leaves stale fragments behind. Every page
     * gets the whole industry list and its own position.
     */
    private void createFragments(int size) {
        // The cast holds because initViews creates oneIndustryList as an ArrayList.
        // loadCurrentFragment then needs at least one page, and the inserted "热门" entry guarantees
        // that when this runs from onListLoaded.
        fragments.clear();
        for (int i = 0; i < size; i++) {
            PlayTemplateFragment2 fragment = new PlayTemplateFragment2();
            Bundle bundle = new Bundle();
            bundle.putString("exampleId", "");
            bundle.putInt("currentItem", i);
            bundle.putParcelableArrayList("industryList", (ArrayList<? extends Parcelable>) oneIndustryList);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        loadCurrentFragment();
    }

    /**
     * Fragments are created first, so getCount already sees them when the adapter is set on the
     * controller.
     */
    public void initMonitor() {
        //创建fragment
        createFragments(oneIndustryList.size());
        tabController = new IndicatorController(indicatorView, viewPager);
        final IndicatorTabBar tabBar = tabController.getTabBar();
        Drawable drawable = getResources().getDrawable(R.mipmap.dihuaxian);
        final int verticalMargin = CommonUtils.dpToPx(this, 5.0);
        DrawableScrollBar scrollBar = new DrawableScrollBar(this, tabBar, drawable, verticalMargin);
        tabController.setAdapter(pagerAdapter);
        tabController.setPageCanSwitch(false);
        TextView tabItemView = CommonUtils.getTabTextView(tabBar, 0);
        tabItemView.setTypeface(Typeface.DEFAULT_BOLD);
        //设置滑动indicator
        indicatorView.setScrollBar(scrollBar);
        //设置切换tab时的动画
        TabTransitionBuilder tabTransitionBuilder = new TabTransitionBuilder();
        indicatorView.setOnTransitionListener(tabTransitionBuilder
                .setColor(0xff000000, getResources().getColor(R.color.theme_color_8)).setSize(16.8f, 14f));
        tabController.setOnIndicatorPageChangeListener(new IndicatorController.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItemPosition, int currentItemPosition) {
                // Stores the position before refreshing. refreshFragmentData picks the fragment by
                // the pager's current item and passes this field as the position.
                currentItem = currentItemPosition;
                refreshFragmentData();
                for (int j = 0; j < oneIndustryList.size(); j++) {
                    TextView tabItemView = CommonUtils.getTabTextView(tabBar, j);
                    tabItemView.setTypeface(Typeface.DEFAULT);
                }
                TextView tabItemView = CommonUtils.getTabTextView(tabBar, currentItemPosition);
                tabItemView.setTypeface(Typeface.DEFAULT_BOLD);
            }
        });
        indicatorView.setOnItemSelectListener((selectItemView, selectPosition, preSelectPosition) -> {
            onTabSelected(tabBar, selectItemView, selectPosition, preSelectPosition);
        });
    }

    private void onTabSelected(IndicatorTabBar tabBar, View selectItemView, int selectPosition, int preSelectPosition) {
        // The pager moves first because refreshFragmentData picks its fragment by
        // viewPager.getCurrentItem(). The position it passes is still the currentItem field, which
        // only the page-change listener updates.
        tabController.setCurrentItem(selectPosition, false);
        refreshFragmentData();
        for (int j = 0; j < oneIndustryList.size(); j++) {
            TextView tabItemView = CommonUtils.getTabTextView(tabBar, j);
            tabItemView.setTypeface(Typeface.DEFAULT);
        }
        TextView tabItemView = CommonUtils.getTabTextView(tabBar, selectPosition);
        tabItemView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * 计算文本的宽度
     *
     * @param textView 控件view
     */
    private int measureTextWidth(TextView textView) {
        // A null view measures as 0, leaving only the padding.
        if (textView == null) {
            return 0;
        }
        Rect bounds = new Rect();
        String string = textView.getText().toString();
        Paint testPaint = textView.getPaint();
        // 得到使用该paint写上text的时候,像素为多少
        testPaint.getTextBounds(string, 0, string.length(), bounds);
        // Right edge of the tight text bounds: for example, left 3 and width 60 give 63.
        return bounds.left + bounds.width();
    }

    /**
     * 刷新fragment数据
     */
    private void refreshFragmentData() {
        // Hands the current page's fragment the pager, the position, both industry lists and the
        // second-level selection. It holds whatever the lists contain at call time.
        PlayTemplateFragment2 fragment = fragments.get(viewPager.getCurrentItem());
        fragment.updateData(viewPager, "", currentItem, oneIndustryList, twoIndustryList, selectedId, selectedIndex);
    }

    //把ViewPager交给当前页的fragment
    private void loadCurrentFragment() {
        // Only the fragment at the pager's current index gets the pager here, once per rebuild.
        int currentIndex = viewPager.getCurrentItem();
        PlayTemplateFragment2 fragment = fragments.get(currentIndex);
        fragment.setViewPager(viewPager);
    }

    /**
     * 加载一级和二级行业
     */
    private void loadIndustryData() {

        /**加载一级行业*/
        PlayOneIndustryRequest playTemplateRequest = new PlayOneIndustryRequest("2300");
        // A success replaces the tabs; an error shows a dialog and sets the failure status that
        // the loading layout uses for retry.
        playTemplateRequest.loadPlayOneIndustry("", new GenericCallback<PlayOneIndustryEntity>() {
            @Override
            public void onComplete() {
                loadingLayout.setStatus(4);
            }

            @Override
            public void onError(ResultErrorEntity errorEntity) {
                loadingLayout.setStatus(3);
                DialogUtil.showErrorHintDialog(TabPlayActivity.this, errorEntity, "");
            }

            @Override
            public void onMessage(String message) {
                loadingLayout.setStatus(3);
            }

            @Override
            public void onListLoaded(List<PlayOneIndustryEntity> data) {
                // The synthetic entry with empty id goes at index 0, shifting the real industries
                // by one. For example, 5 industries from the server give 6 tabs, with the first
                // server industry at tab 1.
                loadingLayout.setStatus(0);
                oneIndustryList.clear();
                oneIndustryList.addAll(data);
                PlayOneIndustryEntity oneIndustryEntity = new PlayOneIndustryEntity();
                oneIndustryEntity.name = "热门";
                oneIndustryEntity.id = "";
                oneIndustryList.add(0, oneIndustryEntity);
                initMonitor();
            }
        });

        /**加载二级行业*/
        PlayTwoIndustryRequest twoIndustryRequest = new PlayTwoIndustryRequest();
        // This request runs on its own, and nothing orders it against the top-level one. Pages may
        // therefore be built before this list is filled, and they see it on a later refresh.
        twoIndustryRequest.loadPlayTwoIndustry(new GenericCallback<PlayTwoIndustryEntity>() {
            @Override
            public void onError(ResultErrorEntity errorEntity) {
                DialogUtil.showErrorHintDialog(TabPlayActivity.this, errorEntity, "");
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onListLoaded(List<PlayTwoIndustryEntity> data) {
                twoIndustryList.clear();
                twoIndustryList.addAll(data);
                // The "全部" entry at index 0 starts selected, matching the default selectedIndex 0
                // and selectedId "".
                PlayTwoIndustryEntity playTwoIndustryEntity = new PlayTwoIndustryEntity();
                playTwoIndustryEntity.id = "";
                playTwoIndustryEntity.name = "全部";
                playTwoIndustryEntity.isSelect = "1";
                twoIndustryList.add(0, playTwoIndustryEntity);
            }
        });
    }


    //eventbus接收到事件后的回调
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(MessageFollow event) {
        // Out-of-range indexes are ignored, including every event that arrives before the
        // second-level list has loaded.
        if (event.isSelect < 0 || event.isSelect >= twoIndustryList.size()) {
            return;
        }
        selectedIndex = event.isSelect;
        selectedId  = twoIndustryList.get(selectedIndex).id;
        twoIndustryList.get(selectedIndex).isSelect = "1";
        // A non-blank tagId makes it post a new sticky event carrying only tag_id, set to the
        // selected entry's id; this code sets no other field on it.
        if (CommonUtils.isNotBlank(event.tagId)) {
            MessageFollow event1 = new MessageFollow();
            event1.tag_id = selectedId;
            EventBus.getDefault().postSticky(event1);
        }
        // Exactly one entry keeps isSelect "1". This method does not refresh the fragment, so the
        // new selection reaches the page on the next tab or page change.
        for (int i = 0; i < twoIndustryList.size(); i++) {
            if (i != selectedIndex) {
                twoIndustryList.get(i).isSelect = "0";
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        //解绑
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
