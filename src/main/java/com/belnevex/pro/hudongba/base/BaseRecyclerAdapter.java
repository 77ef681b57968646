/*
 * Adapter base that holds a list of items, inflates one layout for every row, and hands holder
 * creation and binding to subclass overloads that also receive the item. Row clicks are wired
 * during binding and routed to an optional listener.
 */
package com.belnevex.pro.hudongba.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView适配器基类：子类给出布局id、创建ViewHolder、绑定数据
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder> {

    protected Context context;
    private List<T> dataList = new ArrayList<>();
    private OnItemClickListener<T> onItemClickListener;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * The caller's list itself is kept, not a copy, so later changes to it appear only after
     * another notify call; null is accepted and counts as zero items.
     */
    public void setData(List<T> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; parent is still
        // passed so the layout's own layout params apply.
        View view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        return onCreateViewHolder(new BaseViewHolder(view));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final T item = dataList.get(position);
        // A new listener is set on each bind with the position and item captured at that moment;
        // onItemClickListener is read at click time, so a listener set later still applies to rows
        // already bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position, item);
                }
            }
        });
        onBindViewHolder(holder, position, item);
    }

    protected abstract int getLayoutId();

    protected abstract ViewHolder onCreateViewHolder(BaseViewHolder holder);

    protected abstract void onBindViewHolder(ViewHolder holder, int position, T item);

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T item);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(BaseViewHolder holder) {
            super(holder.getConvertView());
        }
    }
}
