/*
 * RecyclerView adapter for a grid of picked images with at most maxCount cells: one cell per
 * ImageItem, plus a trailing add cell while the list is below maxCount. Binding loads each image
 * path with Glide and shows a delete badge, or shows the add icon with no badge. Taps on a cell go
 * to the click listener with the image position or -1; taps on the badge go to the delete
 * listener, which must change the list and refresh the adapter itself.
 */
package com.belnevex.pro.hudongba.view.imagepicker;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnevex.pro.hudongba.R;
import com.bumptech.glide.Glide;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

/**
 * 已选图片的九宫格：每张图可点击预览、可删除，没选满时最后一格是“添加”
 */
public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.ImageHolder> {

    /**
     * 点击图片的回调，position为-1时点的是“添加”格
     */
    public interface OnImageClickListener {
        void onImageClick(View view, int position);
    }

    /**
     * 点击删除的回调
     */
    public interface OnImageDeleteListener {
        void onImageDelete(View view, int position);
    }

    private final Activity activity;
    private final int maxCount;
    /**
     * May be null, which counts as zero images and leaves only the add cell.
     */
    private ArrayList<ImageItem> images;
    private OnImageClickListener onImageClickListener;
    private OnImageDeleteListener onImageDeleteListener;

    public SelectedImageAdapter(Activity activity, ArrayList<ImageItem> images, int maxCount) {
        this.activity = activity;
        this.images = images;
        this.maxCount = maxCount;
    }

    /**
     * 保存传入的列表本身并刷新
     */
    public void setImages(ArrayList<ImageItem> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        onImageClickListener = listener;
    }

    public void setOnImageDeleteListener(OnImageDeleteListener listener) {
        onImageDeleteListener = listener;
    }

    private int imageCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public int getItemCount() {
        // With maxCount 9, three images give four cells with the add cell last, and nine images
        // give nine cells with no add cell.
        return imageCount() < maxCount ? imageCount() + 1 : imageCount();
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(activity.getLayoutInflater().inflate(R.layout.layout_selected_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, int position) {
        // Any position past the last image is the add cell; with fewer images than maxCount, that
        // is exactly the final position.
        final boolean isAdd = position >= imageCount();
        if (isAdd) {
            // Holders are recycled, so a load still pending from an earlier image is cancelled
            // before the add icon is set; otherwise it could finish later and replace the icon.
            Glide.clear(holder.imageView);
            holder.imageView.setImageResource(android.R.drawable.ic_menu_add);
            holder.deleteView.setVisibility(View.GONE);
        } else {
            Glide.with(activity).load(images.get(position).path).centerCrop().into(holder.imageView);
            holder.deleteView.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onImageClickListener != null) {
                    // Image cells report the holder's adapter position at click time rather than
                    // the position bound here, so removals after binding do not shift the reported
                    // index.
                    onImageClickListener.onImageClick(v, isAdd ? -1 : holder.getAdapterPosition());
                }
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION means the holder is being removed or is not laid out yet, so such
                // taps are ignored.
                if (onImageDeleteListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onImageDeleteListener.onImageDelete(v, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Looks up the picture and delete views once per inflated cell, so binding does not search the
     * view tree again.
     */
    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final ImageView deleteView;

        ImageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_selected_image);
            deleteView = itemView.findViewById(R.id.iv_selected_image_delete);
        }
    }
}
