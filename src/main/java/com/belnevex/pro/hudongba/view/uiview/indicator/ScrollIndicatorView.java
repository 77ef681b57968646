/*
 * Horizontally scrolling tab strip that holds an IndicatorTabBar. Tabs are weighted so they share
 * the width when there is room, and tapping a tab selects it and scrolls it toward the center.
 * Selection and page-drag progress arrive from IndicatorController through setCurrentItem and
 * onPageScrolled. These move the bar and drive the optional TabTransitionBuilder. currentItem is
 * shared by the click handler, setTabs and these calls.
 */
package com.belnevex.pro.hudongba.view.uiview.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.belnevex.pro.hudongba.view.uiview.indicator.slidebar.DrawableScrollBar;
import com.belnevex.pro.hudongba.view.uiview.indicator.transition.TabTransitionBuilder;

/**
 * 可横向滚动的tab栏：tab不够铺满时平分宽度，点击tab选中，选中的tab滚动到中间
 */
public class ScrollIndicatorView extends HorizontalScrollView {

    /**
     * 点击tab的回调
     */
    public interface OnItemSelectListener {
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    private final IndicatorTabBar tabBar;
    private TabTransitionBuilder transition;
    private OnItemSelectListener onItemSelectListener;
    private int currentItem;

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the tab bar to the scroll view's width, so weighted tabs can
        // split the space when their total width is smaller.
        setFillViewport(true);
        tabBar = new IndicatorTabBar(context);
        addView(tabBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public IndicatorTabBar getTabBar() {
        return tabBar;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setScrollBar(DrawableScrollBar scrollBar) {
        tabBar.setScrollBar(scrollBar);
    }

    public void setOnTransitionListener(TabTransitionBuilder transition) {
        this.transition = transition;
        // Applies the new transition at once, so the tabs show their selected and unselected look
        // before any page is scrolled.
        updateTransition(currentItem, 0);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        onItemSelectListener = listener;
    }

    void setTabs(IndicatorController.IndicatorFragmentAdapter adapter) {
        // Rebuilding from scratch drops the old tabs together with their click listeners.
        tabBar.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = adapter.getTabView(i, null, tabBar);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captured before setCurrentItem overwrites it. A tap only updates the tab
                    // strip; moving the pager is left to the listener.
                    int pre = currentItem;
                    setCurrentItem(position);
                    if (onItemSelectListener != null) {
                        onItemSelectListener.onItemSelected(v, position, pre);
                    }
                }
            });
            // Weight 1 on each tab spreads leftover width evenly when the row is narrower than the
            // view; a wider row just scrolls.
            tabBar.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps the previous selection but clamps it to the new tab range: item 5 with 3 tabs
        // becomes 2, and with no tabs it becomes 0.
        currentItem = Math.min(currentItem, Math.max(0, adapter.getCount() - 1));
        setCurrentItem(currentItem);
    }

    void setCurrentItem(int position) {
        currentItem = position;
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == position);
        }
        onPageScrolled(position, 0);
        final View tab = tabBar.getTabView(position);
        if (tab != null) {
            // Posted so it runs after layout, when tab.getLeft and getWidth hold real values. For
            // example, a tab at left 600 with width 100 in a view 400 wide scrolls to 600 - (400 -
            // 100) / 2 = 450, which centers it.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    void onPageScrolled(int position, float offset) {
        tabBar.setScrollPosition(position, offset);
        updateTransition(position, offset);
    }

    private void updateTransition(int position, float offset) {
        if (transition == null) {
            return;
        }
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            // Percent says how selected a tab is. As the offset grows, the current tab drops from
            // 1 toward 0 and the next tab rises. For example, offset 0.3 gives 0.7 to position,
            // 0.3 to position + 1 and 0 to every other tab.
            float percent = i == position ? 1 - offset : (i == position + 1 ? offset : 0);
            transition.onTransition(tabBar.getChildAt(i), percent);
        }
    }
}
