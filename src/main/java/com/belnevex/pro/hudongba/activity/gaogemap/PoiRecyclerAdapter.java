/*
 * RecyclerView adapter that shows each GaodeSearchEntity's name and district and reports row taps
 * through OnPoiClickListener. It keeps the list passed to setEntities by reference, so its owner
 * edits that list and then calls notify. setEntities must run before the RecyclerView asks for
 * getItemCount.
 */
package com.belnevex.pro.hudongba.activity.gaogemap;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.api.service.entity.GaodeSearchEntity;

import com.belnevex.pro.hudongba.R;

import java.util.List;

public class PoiRecyclerAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<GaodeSearchEntity> entities;
    private OnPoiClickListener clickListener;
    public PoiRecyclerAdapter(Context context){
        this.context = context;
    }
    public interface OnPoiClickListener{
        void onPoiSelected(View view,int position,GaodeSearchEntity entity);
    }
    public void setOnPoiClickListener(OnPoiClickListener listener){
        this.clickListener = listener;
    }

    /**
     * Stores the caller's list without copying it, so later changes by the caller show after a
     * notify call.
     */
    public void setEntities(List<GaodeSearchEntity> entities){
        this.entities = entities;
    }

    public PoiViewHolder createPoiViewHolder(@NonNull ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.search_poi_item,null);
        return new PoiViewHolder(view);
    }
    public void bindPoiViewHolder(@NonNull PoiViewHolder holder, int position){
        holder.titleView.setText(entities.get(position).name);
        holder.contentView.setText(entities.get(position).district);
    }

    public class PoiViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
        private TextView titleView,contentView;
        public PoiViewHolder(View view){
            super(view);
            titleView = view.findViewById(R.id.poi_item_title);
            contentView = view.findViewById(R.id.poi_item_content);
            view.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION when the row was removed or the data changed
            // and layout is still pending. Skipping that case avoids reading the list with an
            // invalid index.
            int position = getAdapterPosition();
            if(null != clickListener && position != RecyclerView.NO_POSITION){
                clickListener.onPoiSelected(v,position,entities.get(position));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the stored list directly, so it fails if setEntities has not been called.
        return entities.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PoiViewHolder.
        bindPoiViewHolder((PoiViewHolder)holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createPoiViewHolder(parent,viewType);
    }
}
