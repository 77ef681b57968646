/*
 * Links a ScrollIndicatorView tab row to a ConflictViewPager so each follows the other. The
 * pager's scroll and selection events are passed to the tab view, which moves its scroll bar and
 * highlights the chosen tab. The controller also remembers the last selected page, so its listener
 * gets both the previous index and the new one. setAdapter fills both sides from one
 * IndicatorFragmentAdapter, which supplies the tab views and wraps the page fragments in a
 * FragmentPagerAdapter.
 */
package com.belnevex.pro.hudongba.view.uiview.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.belnevex.pro.hudongba.view.uiview.viewpager.ConflictViewPager;

/**
 * 把tab栏(ScrollIndicatorView)和ViewPager联动起来
 */
public class IndicatorController {

    private final ScrollIndicatorView indicatorView;
    private final ConflictViewPager viewPager;
    private OnIndicatorPageChangeListener onIndicatorPageChangeListener;
    /**
     * Index of the page last reported as selected. setAdapter resets it from the pager, and
     * onPageSelected updates it before notifying the listener.
     */
    private int preItem;

    public IndicatorController(ScrollIndicatorView indicatorView, ConflictViewPager viewPager) {
        this.indicatorView = indicatorView;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Keeps the scroll bar and the text transition following the finger while a page
                // is dragged.
                IndicatorController.this.indicatorView.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                IndicatorController.this.indicatorView.setCurrentItem(position);
                // The old index is read before it is overwritten, so a jump from page 0 to page 2
                // reaches the listener as (0, 2).
                int pre = preItem;
                preItem = position;
                if (onIndicatorPageChangeListener != null) {
                    onIndicatorPageChangeListener.onIndicatorPageChange(pre, position);
                }
            }
        });
    }

    public IndicatorTabBar getTabBar() {
        return indicatorView.getTabBar();
    }

    public void setAdapter(IndicatorFragmentAdapter adapter) {
        // Both sides are filled from the same adapter, so the number of tabs matches the number of
        // pages.
        viewPager.setAdapter(adapter.pagerAdapter);
        indicatorView.setTabs(adapter);
        // Syncs preItem with the pager's current page, so the first onPageSelected reports the
        // real previous page.
        preItem = viewPager.getCurrentItem();
    }

    /**
     * 是否可以左右滑动切换页面
     */
    public void setPageCanSwitch(boolean canSwitch) {
        viewPager.setScrollEnabled(canSwitch);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        // The tabs are updated directly rather than only through the pager's onPageSelected
        // callback.
        indicatorView.setCurrentItem(item);
        viewPager.setCurrentItem(item, smoothScroll);
    }

    public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
        onIndicatorPageChangeListener = listener;
    }

    /**
     * 页面切换的回调
     */
    public interface OnIndicatorPageChangeListener {
        void onIndicatorPageChange(int preItem, int currentItem);
    }

    /**
     * 给出tab的View和每页的Fragment
     */
    public abstract static class IndicatorFragmentAdapter {

        /**
         * Created once in the constructor and handed to the pager by
         * IndicatorController.setAdapter.
         */
        final FragmentPagerAdapter pagerAdapter;

        public IndicatorFragmentAdapter(FragmentManager fragmentManager) {
            pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    // Delegates to the subclass, so pages and tabs come from the same object.
                    return IndicatorFragmentAdapter.this.getItem(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentAdapter.this.getCount();
                }
            };
        }

        public abstract int getCount();

        public abstract View getTabView(int position, View convertView, ViewGroup container);

        public abstract Fragment getItem(int position);
    }
}
