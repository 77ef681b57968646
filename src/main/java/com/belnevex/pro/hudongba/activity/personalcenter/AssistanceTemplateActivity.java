/*
 * Shows a three-tab pager of PurchasedTemplateFragment pages under a scrolling tab indicator.
 * initMonitoring fills the titles and fragments lists side by side, links the indicator and
 * ConflictViewPager through IndicatorController, and installs TabPagerAdapter, which reads both
 * lists to draw tabs and supply pages. The selected tab is drawn bold: the first tab at start-up,
 * then whichever tab a page change or a tab tap selects, with every other tab reset to the normal
 * typeface. The back key finishes the activity.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.personalcenter.fragment.PurchasedTemplateFragment;
import com.belnevex.pro.hudongba.base.BaseFragmentActivity;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.view.uiview.indicator.IndicatorController;
import com.belnevex.pro.hudongba.view.uiview.indicator.IndicatorTabBar;
import com.belnevex.pro.hudongba.view.uiview.indicator.ScrollIndicatorView;
import com.belnevex.pro.hudongba.view.uiview.indicator.transition.TabTransitionBuilder;
import com.belnevex.pro.hudongba.view.uiview.indicator.slidebar.DrawableScrollBar;
import com.belnevex.pro.hudongba.view.uiview.viewpager.ConflictViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：助力免费得模板
 */
public class AssistanceTemplateActivity extends BaseFragmentActivity {

    private ScrollIndicatorView tabIndicator;

    private ConflictViewPager viewPager;

    private IndicatorController pagerHelper;

    private LayoutInflater layoutInflater;

    private TabPagerAdapter pagerAdapter;
    /**
     * Both lists are filled in the same loop order, so index i of fragments belongs to index i of
     * titles; the adapter relies on this pairing.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> titles = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // The light-status-bar flag asks for dark status icons so they stay visible on the white
        // bar set just above.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_assistance_template);
        initMonitoring();
    }

    private void initMonitoring() {
        initTitleBar("", "助力免费得模板", "");
        tabIndicator = (ScrollIndicatorView) findViewById(R.id.tabs);
        viewPager = (ConflictViewPager) findViewById(R.id.vp_home);
        // With three pages and a limit of 3, every page stays within the limit of any other, so
        // none is destroyed when the user switches tabs.
        viewPager.setOffscreenPageLimit(3);


        titles.add("");
        titles.add("");
        titles.add("");
        for (int i = 0; i < titles.size(); i++) {
            PurchasedTemplateFragment fragment = new PurchasedTemplateFragment();
            Bundle bundle = new Bundle();
            // Each page gets a state argument of i - 1 as a string, so the three tabs receive
            // "-1", "0" and "1".
            bundle.putString("state", i - 1 + "");
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        /**
         * 设置导航和viewpage的联动
         */
        pagerHelper = new IndicatorController(tabIndicator, viewPager);
        final IndicatorTabBar tabBar = pagerHelper.getTabBar();
        DrawableScrollBar scrollBar = new DrawableScrollBar(this, tabBar, getResources().getDrawable(R.mipmap.dihuaxian), CommonUtils.dpToPx(this, 5.0));
        layoutInflater = LayoutInflater.from(getApplicationContext());
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerHelper.setAdapter(pagerAdapter);
        pagerHelper.setPageCanSwitch(false);
        /**
         * 设置选中字体颜色
         */
        tabIndicator.setOnTransitionListener(new TabTransitionBuilder()
                .setColor(Color.BLACK, getResources().getColor(R.color.theme_color_4))
                .setSize(19.2f, 16f)
        );
        /**
         * 初始化 将第一个选项卡文本设置为加粗字体
         */
        CommonUtils.getTabTextView(tabBar, 0).setTypeface(Typeface.DEFAULT_BOLD);
        // The scroll bar is built against the tab bar taken from pagerHelper, so it can only be
        // attached after the controller exists.
        tabIndicator.setScrollBar(scrollBar);
        /**
         * 当选项卡改变时候 设置加粗字体为选中。
         */
        pagerHelper.setOnIndicatorPageChangeListener(new IndicatorController.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                // Every tab is reset to the normal typeface first, so exactly one tab, the current
                // one, ends up bold.
                for (int i = 0; i < titles.size(); i++) {
                    TextView textView = CommonUtils.getTabTextView(tabBar, i);
                    textView.setTypeface(Typeface.DEFAULT);
                }
                CommonUtils.getTabTextView(tabBar, currentItem).setTypeface(Typeface.DEFAULT_BOLD);
            }
        });
        // Tab taps go through onItemSelected, which moves the pager itself; page changes arrive
        // through the listener above.
        tabIndicator.setOnItemSelectListener((view, selectItemPosition, prePostion) -> onItemSelected(tabBar, view, selectItemPosition, prePostion));
    }

    private void onItemSelected(IndicatorTabBar tabBar, View view, int selectItemPosition, int prePostion) {
        // The false argument switches pages without animation.
        pagerHelper.setCurrentItem(selectItemPosition, false);
        for (int i = 0; i < titles.size(); i++) {
            TextView textView = CommonUtils.getTabTextView(tabBar, i);
            textView.setTypeface(Typeface.DEFAULT);
        }
        CommonUtils.getTabTextView(tabBar, selectItemPosition).setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * 测量该Text的宽度
     */
    private int measureTextWidth(TextView textView) {
        // A null view measures as zero width.
        if (textView == null) {
            return 0;
        }
        Rect bounds = new Rect();
        String text = textView.getText().toString();
        TextPaint paint = textView.getPaint();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // left plus width equals the right edge of the glyph box, so any left offset of the first
        // glyph is included in the width.
        return bounds.left + bounds.width();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听硬键盘返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Only the first event of a back press finishes the activity; repeats from a held key
            // fall through to the default handling.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class TabPagerAdapter extends IndicatorController.IndicatorFragmentAdapter {

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // The tab count is the number of fragments built, or 0 while the list is empty.
            if (fragments.size() > 0) {
                return fragments.size();
            }
            return 0;
        }

        @SuppressLint("")
        @Override
        public View getTabView(int position, View convertView, ViewGroup container) {
            // A view is inflated only when there is none to reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_tabhome_classify, container, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tv_classify);
            textView.setText(titles.get(position));
            int margin = CommonUtils.dpToPx(getApplicationContext(), 25.0);
            int textWidth = measureTextWidth(textView);
            // The width is the text width plus 10% plus the 25 dp margin. For example, with 100 px
            // of text and a margin that dpToPx converts to 50 px, the tab gets 110 + 50 = 160 px.
            textView.setWidth((int) (textWidth * 1.1f) + margin);
            return convertView;
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come from the prebuilt list, so the pager always receives the same fragment
            // instance for a given position.
            Fragment fragment = fragments.get(position);
            if (fragment != null) {
                return fragment;
            } else {
                return fragments.get(position);
            }
        }
    }


}
