/*
 * Shows a tabbed screen of templates for one play type, read from the "playType" intent extra,
 * with one tab per first-level industry. onCreate registers with EventBus, wires the views and
 * calls loadData, which requests the first-level industries and the tag list. When the industries
 * arrive, an extra first tab is prepended and initMonitoring builds one PlayTemplateFragment per
 * tab and binds the tab indicator to the pager. Each tab change pushes the industry list, tag
 * list, current index and selectedId into the visible fragment. MessageFollow events received in
 * between update selectedId and the tags' selection flags.
 */
package com.belnevex.pro.hudongba.activity.templatebase;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.api.service.entity.MessageFollow;
import app.api.service.entity.PlayOneIndustryEntity;
import app.api.service.entity.PlayTwoIndustryEntity;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.request2.PlayOneIndustryRequest;
import app.api.service.request2.PlayTwoIndustryRequest;
import app.api.service.callback.GenericCallback;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.templatebase.playtemplate.PlayTemplateFragment;
import com.belnevex.pro.hudongba.app.MainApplication;
import com.belnevex.pro.hudongba.base.BaseFragmentActivity;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import com.belnevex.pro.hudongba.view.uiview.indicator.ScrollIndicatorView;
import com.belnevex.pro.hudongba.view.uiview.indicator.transition.TabTransitionBuilder;
import com.belnevex.pro.hudongba.view.uiview.indicator.IndicatorTabBar;
import com.belnevex.pro.hudongba.view.uiview.indicator.IndicatorController;
import com.belnevex.pro.hudongba.view.uiview.indicator.slidebar.DrawableScrollBar;
import com.belnevex.pro.hudongba.view.uiview.viewpager.ConflictViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles clicks only for the title bar back button; the skip button is hidden in initViews.
 */
public class PlayTypeActivity extends BaseFragmentActivity implements View.OnClickListener {


    private ScrollIndicatorView tabIndicator;
    private ConflictViewPager viewPager;
    /**
     * Tab source: the server industries plus one extra entry at index 0. Tab i, fragment i and
     * oneIndustryList.get(i) share an index, so this list and fragments must change together.
     */
    private List<PlayOneIndustryEntity> oneIndustryList;
    /**
     * One fragment per tab, rebuilt by createFragments; the pager adapter hands out these same
     * instances and never creates new ones.
     */
    private List<PlayTemplateFragment> fragments = new ArrayList<>();
    private IndicatorController indicatorPager;
    /**
     * "1" gives the title H5, "2" gives 报名, any other value gives 抽奖; the value is also passed to
     * every fragment.
     */
    private String playType;
    private String title;
    /**
     * Tag list with a "全部" entry at index 0. MessageFollow.isSelect indexes into it, so it must be
     * in the same order as the tag list of the fragment that posts the event.
     */
    private List<PlayTwoIndustryEntity> twoIndustryList;
    private int currentIndex = 0;//CurrentFragment的position
    private LoadingLayout loadingLayout;
    /**
     * Id of the tag last chosen in a fragment, empty until then; it is handed to the visible
     * fragment on each tab change so a newly shown page keeps that tag.
     */
    private String selectedId = "";


    /**
     * getCount and getItem read fragments, while tab titles read oneIndustryList, so both lists
     * must have the same length whenever the adapter is queried.
     */
    private IndicatorController.IndicatorFragmentAdapter pagerAdapter =
            new IndicatorController.IndicatorFragmentAdapter(getSupportFragmentManager()) {

                @Override
                public int getCount() {
                    return fragments.size();
                }

                @Override
                public View getTabView(int position, View convertView, ViewGroup container) {
                    // A recycled tab view is reused as is; the layout is inflated only when there
                    // is none.
                    if (convertView == null) {
                        convertView = getLayoutInflater().inflate(R.layout.layout_tabhome_classify, container, false);
                    }
                    TextView textView = (TextView) convertView.findViewById(R.id.tv_classify);
                    // Tab width is the measured text width plus 10%, plus the pixel value
                    // CommonUtils.dpToPx gives for 30. For example, text measuring 100 px becomes
                    // 110 px plus that padding.
                    textView.setText(oneIndustryList.get(position).name);
                    // Automatically calculate TabView width when showing.
                    textView.setWidth((int) (measureTextWidth(textView) * 1.1f) + CommonUtils.dpToPx(getApplicationContext(), 30.0));
                    return convertView;
                }

                @Override
                public Fragment getItem(int position) {
                    return fragments.get(position);
                }

            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_type);
        // Registered here and unregistered in onDestroy, so MessageFollow events reach the
        // activity only while it is alive.
        EventBus.getDefault().register(this);
        initViews();
        loadData();
    }

    private void initViews() {
        // Created before loadData runs, so the tag callback and onMessageEvent always have a list
        // to work on.
        twoIndustryList = new ArrayList<>();
        Intent intent = getIntent();
        if (null != intent) {
            playType = intent.getStringExtra("playType");
        }
        // Maps the play type to the title bar text.
        if (playType.equals("1")) {
            title = "H5";
        } else if (playType.equals("2")) {
            title = "报名";
        } else {
            title = "抽奖";
        }
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        findViewById(R.id.layout_title_bar_back).setOnClickListener(this);
        findViewById(R.id.btn_title_bar_skip).setVisibility(View.GONE);
        TextView tvBack = (TextView) findViewById(R.id.tv_title_bar_back_text);
        tvBack.setText("");
        TextView tv = (TextView) findViewById(R.id.tv_title);
        tv.setText(title);
        oneIndustryList = new ArrayList<>();
        tabIndicator = (ScrollIndicatorView) findViewById(R.id.tabs);
        viewPager = (ConflictViewPager) findViewById(R.id.vp_home);
        // Retry repeats both requests in loadData.
        loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                loadData();
            }
        });

    }

    /**
     * i is the tab count. Clearing first means a second run, after a retry, rebuilds the list
     * instead of appending duplicates. Each fragment gets an empty exampleId, the currentIndex at
     * build time (0 on the first build), playType and the whole industry list.
     */
    private void createFragments(int i) {
        fragments.clear();
        for (int j = 0; j < i; j++) {
            PlayTemplateFragment playElementFragment = new PlayTemplateFragment();
            Bundle bundle = new Bundle();
            bundle.putString("exampleId", "");
            bundle.putInt("currentItem", currentIndex);
            bundle.putString("playType", playType);
            // The cast holds because oneIndustryList is always created as an ArrayList in
            // initViews.
            bundle.putParcelableArrayList("industryList", (ArrayList<? extends Parcelable>) oneIndustryList);
            playElementFragment.setArguments(bundle);
            fragments.add(playElementFragment);
        }
        // Only the fragment at the pager's current item receives the pager here.
        bindCurrentFragment();
    }

    /**
     * Called from the industry callback once oneIndustryList is filled. Fragments are created
     * before setAdapter because the adapter's getCount reads fragments.
     */
    public void initMonitoring() {
        createFragments(oneIndustryList.size());
        indicatorPager = new IndicatorController(tabIndicator, viewPager);

        final IndicatorTabBar tabBar = indicatorPager.getTabBar();

        // Scroll bar drawn from the dihuaxian drawable, with a height given by dpToPx(this, 5.0).
        DrawableScrollBar drawableBar = new DrawableScrollBar(this, tabBar, getResources().getDrawable(R.mipmap.dihuaxian), CommonUtils.dpToPx(this, 5.0));

        indicatorPager.setAdapter(pagerAdapter);
        indicatorPager.setPageCanSwitch(false);

        // Tab text switches between black and theme_color_8, at sizes 16.8 and 14, as tabs change.
        tabIndicator.setOnTransitionListener(
                new TabTransitionBuilder().setColor(Color.BLACK, getResources().getColor(R.color.theme_color_8))
                        .setSize(16.800001f, 14));

        // Tab 0 starts bold because it is the first page shown.
        TextView tv = CommonUtils.getTabTextView(tabBar, 0);
        tv.setTypeface(Typeface.DEFAULT_BOLD);

        tabIndicator.setScrollBar(drawableBar);
        // Swipe path: records the new index, refreshes the shown fragment, then clears bold on
        // every tab and bolds only the current one.
        indicatorPager.setOnIndicatorPageChangeListener(new IndicatorController.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {

                currentIndex = currentItem;
                updateCurrentFragment();
                for (int i = 0; i < oneIndustryList.size(); i++) {
                    TextView resetTextView = CommonUtils.getTabTextView(tabBar, i);
                    resetTextView.setTypeface(Typeface.DEFAULT);//取消字体加粗
                }

                TextView textView = CommonUtils.getTabTextView(tabBar, currentItem);
                textView.setTypeface(Typeface.DEFAULT_BOLD);//设置字体加粗
            }
        });

        // Tap path: jumps to the tapped page without animation, then refreshes the fragment and
        // the bold tab in the same way as the page-change listener.
        tabIndicator.setOnItemSelectListener((view, selectPosition, preSelectPosition) -> {
            // 切换Fragment
            indicatorPager.setCurrentItem(selectPosition, false);
            updateCurrentFragment();
            for (int i = 0; i < oneIndustryList.size(); i++) {
                TextView resetTextView = CommonUtils.getTabTextView(tabBar, i);
                resetTextView.setTypeface(Typeface.DEFAULT);//取消字体加粗
            }

            TextView textView = CommonUtils.getTabTextView(tabBar, selectPosition);
            textView.setTypeface(Typeface.DEFAULT_BOLD);//设置字体加粗
        });
    }

    /**
     * Returns 0 for a null view. bounds.left + bounds.width() is the right edge of the text's
     * glyph box, so any left offset is counted: left 3 and width 97 give 100.
     */
    private int measureTextWidth(TextView textView) {
        if (textView == null) {
            return 0;
        }
        int width = 0;
        Rect bounds = new Rect();
        String text = textView.getText().toString();
        textView.getPaint().getTextBounds(text, 0, text.length(), bounds);
        width = bounds.left + bounds.width();
        return width;
    }

    /**
     * The fragment is picked by the pager's current item. It receives currentIndex, both shared
     * lists, an empty exampleId and selectedId.
     */
    private void updateCurrentFragment() {
        PlayTemplateFragment currentFragment = fragments.get(viewPager.getCurrentItem());
        currentFragment.setupData(viewPager, "", currentIndex, oneIndustryList, twoIndustryList, selectedId);
    }

    /**
     * Gives only the currently shown fragment the pager; nothing else is set here.
     */
    private void bindCurrentFragment() {
        PlayTemplateFragment currentFragment = fragments.get(viewPager.getCurrentItem());
        currentFragment.setViewPager(viewPager);
    }

    /**
     * Sends two separate requests. initMonitoring runs from the first one without waiting for
     * tags, so fragments get whatever twoIndustryList holds when they are next updated.
     */
    private void loadData() {
        new PlayOneIndustryRequest("2300").loadPlayOneIndustry("", new GenericCallback<PlayOneIndustryEntity>() {
            @Override
            public void onListLoaded(List<PlayOneIndustryEntity> data) {
                loadingLayout.setStatus(0);
                oneIndustryList.clear();
                oneIndustryList.addAll(data);
                // Prepends a "热门" entry with an empty id, which becomes tab 0.
                PlayOneIndustryEntity entity = new PlayOneIndustryEntity();
                entity.name = "热门";
                entity.id = "";
                oneIndustryList.add(0, entity);
                initMonitoring();
            }

            @Override
            public void onError(ResultErrorEntity data) {
                // Status 3 is set on both the error and the message path; the retry listener then
                // runs loadData again.
                loadingLayout.setStatus(3);
                showError(data);
                ToastUtils.showToast(PlayTypeActivity.this, data.errorContext);

            }

            @Override
            public void onMessage(String entity) {
                loadingLayout.setStatus(3);
                showMessage(getString(R.string.send_error_later));
            }

            @Override
            public void onComplete() {
                loadingLayout.setStatus(4);
            }
        });

        new PlayTwoIndustryRequest().loadPlayTwoIndustry(new GenericCallback<PlayTwoIndustryEntity>() {
            @Override
            public void onListLoaded(List<PlayTwoIndustryEntity> data) {
                twoIndustryList.clear();
                twoIndustryList.addAll(data);
                // Prepends a "全部" entry with an empty id, marked selected, so tag index 0 matches
                // the fragments' own tag lists.
                PlayTwoIndustryEntity twoIndustryEntity = new PlayTwoIndustryEntity();
                twoIndustryEntity.id = "";
                twoIndustryEntity.name = "全部";
                twoIndustryEntity.isSelect = "1";
                twoIndustryList.add(0, twoIndustryEntity);
            }

            @Override
            public void onMessage(String entity) {

            }

            @Override
            public void onError(ResultErrorEntity data) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back layout is handled; it closes the screen through finishActivity.
        switch (v.getId()) {
            case R.id.layout_title_bar_back:
                finishActivity();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageFollow messageFollow) {
        int isSelect = messageFollow.isSelect;
        selectedId = twoIndustryList.get(isSelect).id;
        twoIndustryList.get(isSelect).isSelect = "1";
        for (int i = 0; i < twoIndustryList.size(); i++) {
            if (i != isSelect) {
                twoIndustryList.get(i).isSelect = "0";
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if still registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
