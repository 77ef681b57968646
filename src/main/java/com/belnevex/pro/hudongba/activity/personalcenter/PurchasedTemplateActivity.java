/*
 * Shows purchased templates in three tabs, "H5", "报名" (sign-up) and "抽奖" (lottery). Each tab is a
 * PurchasedTemplateFragment2 whose "type" argument is its position plus one. IndicatorController
 * links the ScrollIndicatorView tab strip to the ConflictViewPager through TabPagerAdapter, which
 * supplies both the fragments and the tab views. Whenever a tab or page changes, every tab's text
 * goes to normal weight and the chosen one to bold, and a drawable scroll bar marks the position.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.personalcenter.fragment.PurchasedTemplateFragment2;
import com.belnevex.pro.hudongba.base.BaseFragmentActivity;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.view.uiview.indicator.IndicatorController;
import com.belnevex.pro.hudongba.view.uiview.indicator.IndicatorTabBar;
import com.belnevex.pro.hudongba.view.uiview.indicator.transition.TabTransitionBuilder;
import com.belnevex.pro.hudongba.view.uiview.indicator.ScrollIndicatorView;
import com.belnevex.pro.hudongba.view.uiview.indicator.slidebar.DrawableScrollBar;
import com.belnevex.pro.hudongba.view.uiview.viewpager.ConflictViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购模板的所有列表
 */
public class PurchasedTemplateActivity extends BaseFragmentActivity {

    private ScrollIndicatorView indicatorView;
    private ConflictViewPager viewPager;
    /**
     * Filled once in initMonitoring in the same order as titles, so index i in each list describes
     * the same tab.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private IndicatorController indicatorHelper;
    private List<String> titles = new ArrayList<>();
    private LayoutInflater inflater;
    private TabPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_purchased_template);
        initMonitoring();
    }

    private void initMonitoring() {
        initTitleBar("", "已购模板", "");

        indicatorView = (ScrollIndicatorView) findViewById(R.id.tabs);
        viewPager = (ConflictViewPager) findViewById(R.id.vp_home);
        // With only three pages, an off-screen limit of 3 keeps every fragment alive while
        // switching.
        viewPager.setOffscreenPageLimit(3);

        titles.add("H5");
        titles.add("报名");
        titles.add("抽奖");


        // This loop must run before the adapter is set, because TabPagerAdapter reads fragments
        // and titles directly. Here it yields "type" values "1", "2" and "3" for H5, 报名 and 抽奖.
        for (int i = 0; i < titles.size(); i++) {
            PurchasedTemplateFragment2 fragment = new PurchasedTemplateFragment2();
            Bundle bundle = new Bundle();
            bundle.putString("type", (i + 1) + "");
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }


        indicatorHelper = new IndicatorController(indicatorView, viewPager);

        final IndicatorTabBar indicatorTabBar = indicatorHelper.getTabBar();

        // The scroll bar draws the dihuaxian drawable under the tabs, with a 5 dp size argument
        // converted to pixels.
        final DrawableScrollBar scrollBar =
                new DrawableScrollBar(this, indicatorTabBar, getResources().getDrawable(R.mipmap.dihuaxian), CommonUtils.dpToPx(this, 5.0));


        inflater = LayoutInflater.from(getApplicationContext());

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        indicatorHelper.setAdapter(pagerAdapter);
        indicatorHelper.setPageCanSwitch(false);

        indicatorView.setOnTransitionListener(new TabTransitionBuilder().setColor(Color.BLACK, getResources().getColor(R.color.theme_color_4)).setSize(19.2f, 16.0f));//设置字体颜色和大小的渐变
        // Bolds tab 0 at setup to match the first page shown; later changes are styled by the two
        // listeners below.
        CommonUtils.getTabTextView(indicatorTabBar, 0).setTypeface(Typeface.DEFAULT_BOLD);
        indicatorView.setScrollBar(scrollBar);

        // When the controller reports a page change, it resets every tab to the default typeface
        // and bolds nextItem.
        indicatorHelper.setOnIndicatorPageChangeListener(new IndicatorController.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int currentItem, int nextItem) {
                for (int i = 0; i < titles.size(); i++) {
                    CommonUtils.getTabTextView(indicatorTabBar, i).setTypeface(Typeface.DEFAULT);
                }
                CommonUtils.getTabTextView(indicatorTabBar, nextItem).setTypeface(Typeface.DEFAULT_BOLD);
            }
        });

        // A tab tap routes through onIndicatorItemSelected, which also moves the pager.
        indicatorView.setOnItemSelectListener((view, position, preItem) -> onIndicatorItemSelected(indicatorTabBar, view, position, preItem));
    }

    private void onIndicatorItemSelected(IndicatorTabBar indicatorTabBar, View view, int position, int preItem) {
        // Jumps to the tapped page without animation, then applies the same bold-selected styling
        // as the page-change listener.
        indicatorHelper.setCurrentItem(position, false);
        for (int i = 0; i < titles.size(); i++) {
            CommonUtils.getTabTextView(indicatorTabBar, i).setTypeface(Typeface.DEFAULT);
        }
        CommonUtils.getTabTextView(indicatorTabBar, position).setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * 计算文字的宽度
     *
     * @param textView textView
     * @return int
     */
    private int measureTextWidth(TextView textView) {

        // A null view measures 0.
        if (textView == null) {
            return 0;
        }

        Rect bounds = new Rect();
        String text = textView.getText().toString();
        Paint paint = textView.getPaint();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // bounds.left plus bounds.width equals bounds.right, so any left bearing is included. For
        // example, bounds from 2 to 50 give 50.
        return bounds.left + bounds.width();
    }


    /**
     * Serves both the pager fragments and the tab views, straight from the activity's fragments
     * and titles lists.
     */
    private class TabPagerAdapter extends IndicatorController.IndicatorFragmentAdapter {

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }


        @Override
        public int getCount() {
            return fragments.size() > 0 ? fragments.size() : 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getTabView(int position, View convertView, ViewGroup container) {

            // A given convertView is reused, and a new view is inflated only when none is passed.
            // Either way the title and width are reset for the position.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_tabhome_classify, container, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tv_classify);
            textView.setText(titles.get(position));
            int padding = CommonUtils.dpToPx(getApplicationContext(), 25);
            // The tab width is the measured text width times 1.1, plus 25 dp. For example, 40 px
            // of text at 3x density gives 44 + 75 = 119 px.
            textView.setWidth((int) (measureTextWidth(textView) * 1.1f) + padding);
            return convertView;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment for this position; no fragment is created here.
            Fragment fragment = fragments.get(position);
            if (fragment != null) {
                return fragment;
            } else {
                return fragments.get(position);
            }
        }

    }


    /**
     * 返回键
     *
     * @param keyCode 点击事件code
     * @param event   点击事件
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event, with repeat count 0, finishes the screen. Held-key
        // repeats and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
