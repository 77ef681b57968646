/*
 * RecyclerView that wraps the caller's adapter in WrapAdapter. The wrapper puts a pull-to-refresh
 * header at position 0, then the added header views, the caller's items, the footer views and
 * finally a load-more footer. While the list is at the top, touches grow the refresh header, and a
 * release past its threshold fires onRefresh. onScrollStateChanged fires onLoadMore when scrolling
 * stops with the last row visible. The loadingMore and noMore flags and the header state gate both
 * triggers, and the caller ends each one with refreshComplete, loadMoreComplete or setNoMore.
 * Changes in the caller's adapter are passed on with positions shifted past the header rows.
 */
package com.belnevex.pro.hudongba.view.xrecylerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带下拉刷新、上拉加载更多和头部View的RecyclerView
 */
public class XRecyclerView extends RecyclerView {

    /**
     * View types reserved by the wrapper. onCreateViewHolder checks them before the inner adapter,
     * so inner types must stay outside 10000, 10001 and the header and footer ranges. Header i
     * gets 10002 + i and footer i gets 20002 + i.
     */
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_LOAD_FOOTER = 10001;
    private static final int TYPE_HEADER_START = 10002;
    private static final int TYPE_FOOT_START = 20002;
    /**
     * Finger movement is divided by this before the refresh header grows: a 100 px drag opens 50
     * px.
     */
    private static final float DRAG_RATE = 2f;

    private final ArrayList<View> headerViews = new ArrayList<>();
    protected final ArrayList<View> footViews = new ArrayList<>();
    private RefreshHeader refreshHeader;
    private LoadingFooter loadingFooter;
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * Set when onLoadMore fires and cleared by loadMoreComplete or setNoMore. While it is set,
     * neither another load nor a pull refresh starts.
     */
    private boolean loadingMore;
    protected boolean noMore;
    /**
     * Raw y of the last touch event. -1 means no gesture is under way; it is reset when a gesture
     * ends.
     */
    private float lastY = -1;

    /**
     * Registered on the caller's adapter so its change notices reach the wrapper. Ranged notices
     * are shifted by offset(): with two header views, inner position 0 becomes wrapper position 3.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (wrapAdapter != null) {
                wrapAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeChanged(positionStart + wrapAdapter.offset(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapAdapter.notifyItemRangeChanged(positionStart + wrapAdapter.offset(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeInserted(positionStart + wrapAdapter.offset(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart + wrapAdapter.offset(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapAdapter.notifyItemMoved(fromPosition + wrapAdapter.offset(), toPosition + wrapAdapter.offset());
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeader = new RefreshHeader(context);
        loadingFooter = new LoadingFooter(context);
        // The load-more footer starts hidden and is shown only in the loading and no-more states.
        loadingFooter.setVisibility(GONE);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            // Hides the footer; getItemCount also stops counting a row for it.
            loadingFooter.setState(LoadingFooter.STATE_COMPLETE);
        }
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        // A full refresh is used because every later position shifts by one.
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    protected void addFooter(View view) {
        footViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 下拉刷新结束
     */
    public void refreshComplete() {
        refreshHeader.refreshComplete();
    }

    /**
     * 加载更多结束
     */
    public void loadMoreComplete() {
        loadingMore = false;
        // Shows the no-more text if setNoMore(true) arrived during the load; otherwise hides the
        // footer.
        loadingFooter.setState(noMore ? LoadingFooter.STATE_NO_MORE : LoadingFooter.STATE_COMPLETE);
    }

    /**
     * 是否已没有更多数据：为true时不再触发加载更多，底部显示“没有更多了”
     */
    public void setNoMore(boolean noMore) {
        // Also ends any pending load, so it can be called in place of loadMoreComplete.
        loadingMore = false;
        this.noMore = noMore;
        loadingFooter.setState(noMore ? LoadingFooter.STATE_NO_MORE : LoadingFooter.STATE_COMPLETE);
    }

    /**
     * 结束刷新和加载更多，恢复可加载更多
     */
    public void reset() {
        // Afterwards both refresh and load-more can trigger again.
        setNoMore(false);
        loadMoreComplete();
        refreshComplete();
    }

    protected void hideLoadingFooter() {
        loadingFooter.setState(LoadingFooter.STATE_COMPLETE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Detaches the observer from the previous inner adapter, so that adapter's changes stop
        // reaching the new wrapper.
        if (wrapAdapter != null) {
            wrapAdapter.inner.unregisterAdapterDataObserver(dataObserver);
        }
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
        adapter.registerAdapterDataObserver(dataObserver);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // In a grid, header and footer rows must span all columns. The same lookup is also
        // installed in onAttachedToRecyclerView, which covers a layout manager set before the
        // adapter.
        if (wrapAdapter != null && layout instanceof GridLayoutManager) {
            wrapAdapter.setSpanLookup((GridLayoutManager) layout);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Load-more fires only once scrolling comes to rest and nothing blocks it: no load
        // pending, loading enabled, more data possible and no refresh running.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || loadingMore || !loadingMoreEnabled
                || noMore || refreshHeader.state == RefreshHeader.STATE_REFRESHING) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        int lastVisible;
        if (layoutManager instanceof LinearLayoutManager) {
            // GridLayoutManager extends LinearLayoutManager, so grids take this branch too.
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            // A staggered grid reports one last position per span, and the largest one is used.
            lastVisible = positions[0];
            for (int p : positions) {
                lastVisible = Math.max(lastVisible, p);
            }
        } else {
            return;
        }
        // Triggers when the final row is visible and the list has more rows than are laid out. For
        // example, 20 rows with 8 on screen and the last one showing will trigger, while a list
        // that fits on one screen never does.
        if (layoutManager.getChildCount() > 0 && lastVisible >= layoutManager.getItemCount() - 1
                && layoutManager.getItemCount() > layoutManager.getChildCount()) {
            loadingMore = true;
            loadingFooter.setState(LoadingFooter.STATE_LOADING);
            loadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no down event was seen, the first event seeds lastY, so the first delta is 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The list counts as at the top while the refresh header has a parent. Upward
                // drags also pass through onMove, so an open header can shrink.
                if (isOnTop() && pullRefreshEnabled && loadingListener != null && !loadingMore) {
                    refreshHeader.onMove(deltaY / DRAG_RATE);
                    if (refreshHeader.getVisibleHeight() > 0 && refreshHeader.state < RefreshHeader.STATE_REFRESHING) {
                        // Returning without calling super stops the list from scrolling while the
                        // header is being pulled and before a refresh starts.
                        return false;
                    }
                }
                break;
            default:
                // Up, cancel and every other action end the gesture and decide whether to refresh.
                lastY = -1;
                if (isOnTop() && pullRefreshEnabled && loadingListener != null && !loadingMore) {
                    // releaseAction settles the header and reports whether the pull passed the
                    // threshold.
                    if (refreshHeader.releaseAction()) {
                        loadingListener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnTop() {
        // The refresh header is the view at position 0, so having a parent means it is attached to
        // the list.
        return refreshHeader.getParent() != null;
    }

    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * 下拉刷新头部
     */
    private static class RefreshHeader extends LinearLayout {
        /**
         * The states are ordered so that a value below STATE_REFRESHING means the user can still
         * pull or release; the code compares them as numbers.
         */
        static final int STATE_NORMAL = 0;
        static final int STATE_RELEASE_TO_REFRESH = 1;
        static final int STATE_REFRESHING = 2;
        static final int STATE_DONE = 3;

        int state = STATE_NORMAL;
        private final TextView statusText;
        /**
         * Pull distance past which a release starts a refresh; also the height the header keeps
         * while refreshing.
         */
        private final int refreshHeight;

        RefreshHeader(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            statusText = new TextView(context);
            statusText.setText("下拉刷新");
            addView(statusText);
            refreshHeight = dp(context, 50);
            // Starts at height 0, so the header takes no space until it is pulled.
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }

        int getVisibleHeight() {
            // The layout height is the visible height, and setVisibleHeight never lets it go below
            // 0.
            return getLayoutParams().height;
        }

        void setVisibleHeight(int height) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = Math.max(0, height);
            setLayoutParams(lp);
        }

        void setState(int newState) {
            state = newState;
            switch (newState) {
                case STATE_RELEASE_TO_REFRESH:
                    statusText.setText("释放立即刷新");
                    break;
                case STATE_REFRESHING:
                    statusText.setText("正在刷新...");
                    break;
                case STATE_DONE:
                    statusText.setText("刷新完成");
                    break;
                default:
                    statusText.setText("下拉刷新");
                    break;
            }
        }

        void onMove(float delta) {
            // An upward move on a closed header does nothing, which leaves the list to scroll
            // normally.
            if (getVisibleHeight() > 0 || delta > 0) {
                setVisibleHeight(getVisibleHeight() + (int) delta);
                // While refreshing or done, the text is left alone. Otherwise it switches at
                // refreshHeight: with a 150 px threshold, 160 px shows the release text.
                if (state <= STATE_RELEASE_TO_REFRESH) {
                    setState(getVisibleHeight() > refreshHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
                }
            }
        }

        boolean releaseAction() {
            boolean refresh = false;
            // On release past the threshold, the header settles at refreshHeight and stays there
            // until refreshComplete. Otherwise it animates closed.
            if (getVisibleHeight() > refreshHeight && state < STATE_REFRESHING) {
                setState(STATE_REFRESHING);
                refresh = true;
            }
            smoothScrollTo(state == STATE_REFRESHING ? refreshHeight : 0);
            return refresh;
        }

        void refreshComplete() {
            // The done text appears only after a real refresh. The close animation sets the state
            // back to normal when it reaches 0.
            if (state == STATE_REFRESHING) {
                setState(STATE_DONE);
            }
            smoothScrollTo(0);
        }

        private void smoothScrollTo(final int destHeight) {
            // Animates the layout height over 300 ms, starting from its current value.
            ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setVisibleHeight((int) animation.getAnimatedValue());
                    // STATE_DONE goes back to normal only when a close animation reaches 0, so the
                    // done text stays visible while the header shrinks.
                    if (destHeight == 0 && (int) animation.getAnimatedValue() == 0 && state == STATE_DONE) {
                        setState(STATE_NORMAL);
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * 加载更多底部
     */
    private static class LoadingFooter extends LinearLayout {
        static final int STATE_LOADING = 0;
        static final int STATE_COMPLETE = 1;
        static final int STATE_NO_MORE = 2;

        private final ProgressBar progressBar;
        private final TextView statusText;

        LoadingFooter(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int padding = dp(context, 12);
            setPadding(0, padding, 0, padding);
            progressBar = new ProgressBar(context);
            progressBar.setLayoutParams(new LinearLayout.LayoutParams(dp(context, 20), dp(context, 20)));
            addView(progressBar);
            statusText = new TextView(context);
            statusText.setPadding(padding, 0, 0, 0);
            addView(statusText);
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Any state other than loading or no-more hides the whole footer. The no-more state hides
         * the spinner and keeps only the text.
         */
        void setState(int state) {
            switch (state) {
                case STATE_LOADING:
                    progressBar.setVisibility(VISIBLE);
                    statusText.setText("正在加载...");
                    setVisibility(VISIBLE);
                    break;
                case STATE_NO_MORE:
                    progressBar.setVisibility(GONE);
                    statusText.setText("没有更多了");
                    setVisibility(VISIBLE);
                    break;
                default:
                    setVisibility(GONE);
                    break;
            }
        }
    }

    /**
     * Marks holders for the wrapper's own rows. The attach, detach and recycle callbacks use it to
     * skip the inner adapter and to stretch these rows across staggered columns.
     */
    private static class SimpleHolder extends ViewHolder {
        SimpleHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 把刷新头、头部View、底部View和使用者的Adapter合成一个列表
     */
    private class WrapAdapter extends Adapter<ViewHolder> {
        /**
         * The caller's adapter. Positions passed to it are wrapper positions minus offset().
         */
        final Adapter inner;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
        }

        int offset() {
            // Rows before the first inner item: the refresh header plus each header view.
            return 1 + headerViews.size();
        }

        private boolean isInner(int position) {
            // With one header view and 10 items, positions 2..11 are inner.
            return position >= offset() && position < offset() + inner.getItemCount();
        }

        void setSpanLookup(final GridLayoutManager manager) {
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Wrapper rows take the full span count, and each inner item takes one column.
                    return isInner(position) ? 1 : manager.getSpanCount();
                }
            });
        }

        @Override
        public int getItemCount() {
            // For example, 2 header views, 10 items, 1 footer view and load-more enabled give 1 +
            // 2 + 10 + 1 + 1 = 15 rows.
            return offset() + inner.getItemCount() + footViews.size() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < offset()) {
                // The header view at position p gets TYPE_HEADER_START + p - 1, so its type also
                // gives its index in headerViews.
                return TYPE_HEADER_START + position - 1;
            }
            int innerPosition = position - offset();
            if (innerPosition < inner.getItemCount()) {
                return inner.getItemViewType(innerPosition);
            }
            int footIndex = innerPosition - inner.getItemCount();
            if (footIndex < footViews.size()) {
                return TYPE_FOOT_START + footIndex;
            }
            // Reached only when loadingMoreEnabled adds the final row.
            return TYPE_LOAD_FOOTER;
        }

        @Override
        public long getItemId(int position) {
            // Wrapper rows report NO_ID.
            return isInner(position) ? inner.getItemId(position - offset()) : NO_ID;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == TYPE_REFRESH_HEADER) {
                view = refreshHeader;
            } else if (viewType == TYPE_LOAD_FOOTER) {
                view = loadingFooter;
            } else if (viewType >= TYPE_HEADER_START && viewType < TYPE_HEADER_START + headerViews.size()) {
                view = headerViews.get(viewType - TYPE_HEADER_START);
            } else if (viewType >= TYPE_FOOT_START && viewType < TYPE_FOOT_START + footViews.size()) {
                view = footViews.get(viewType - TYPE_FOOT_START);
            } else {
                return inner.onCreateViewHolder(parent, viewType);
            }
            // The same header and footer instances are reused across holders, so each is first
            // removed from any previous parent, since a view can have only one parent.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Views without RecyclerView layout params get full-width, wrap-content ones.
            if (!(view.getLayoutParams() instanceof RecyclerView.LayoutParams)) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new SimpleHolder(view);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isInner(position)) {
                // Wrapper rows are not bound; their views are fixed.
                inner.onBindViewHolder(holder, position - offset());
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (isInner(position)) {
                inner.onBindViewHolder(holder, position - offset(), payloads);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                // Installs the full-span lookup when a grid manager was set before the adapter.
                setSpanLookup((GridLayoutManager) recyclerView.getLayoutManager());
            }
            inner.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewAttachedToWindow(ViewHolder holder) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (holder instanceof SimpleHolder) {
                // In a staggered grid, wrapper rows span every column.
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
            } else {
                inner.onViewAttachedToWindow(holder);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!(holder instanceof SimpleHolder)) {
                inner.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof SimpleHolder)) {
                inner.onViewRecycled(holder);
            }
        }
    }
}
