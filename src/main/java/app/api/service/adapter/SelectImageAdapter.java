/*
 * Shows selected images in a RecyclerView, each with a delete icon, loading every path prefixed
 * with ApiConfig.emptyDefault. A tap on a whole row goes to the adapter's own onClick, which reads
 * the position stored in the row's tag and forwards it to an ItemClickListener. A tap on the
 * delete icon goes to the ImageClickListener set through setImageClickListener, together with the
 * position, the holder and the icon.
 */
package app.api.service.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.api.config.ApiConfig;
import app.api.service.entity.SortImageBean;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.view.image.ImageLoader;

import java.util.List;

public class SelectImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    private List<SortImageBean> items;
    private Context context;
    private ItemClickListener itemClickListener;
    private ImageClickListener imageClickListener;

    public SelectImageAdapter(List<SortImageBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SelectImageHolder createHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(parent.getContext(), R.layout.select_img_item, null);
        // Every row uses this adapter as its click listener, so onClick depends on the position
        // tag that bindView stores.
        v.setOnClickListener(this);
        return new SelectImageHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView((SelectImageHolder) holder, position);
    }

    public void bindView(final SelectImageHolder holder, final int position)
    {
        ImageLoader.loadUrlWithPlaceholder(context, ApiConfig.emptyDefault + items.get(position).getImg(), R.drawable.face_default_ad, holder.image);
        //若只有一张图片则隐藏删除按钮
        if (items.size() == 1) {
            holder.deleteButton.setVisibility(View.INVISIBLE);
        }
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is passed together with the holder and the
                // icon, so the receiver can act on this exact row.
                imageClickListener.onImageClick(v, position, holder, holder.deleteButton);
            }
        });
        // onClick later unboxes this tag; it is stored again on every bind, so a recycled row
        // reports its current position.
        holder.itemView.setTag(position);

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {
        // Row clicks are ignored while no ItemClickListener is set.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    public class SelectImageHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final ImageView deleteButton;

        public SelectImageHolder(View itemView) {
            super(itemView);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete);
            image = (ImageView) itemView.findViewById(R.id.iv_selected_image);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface ImageClickListener {
        void onImageClick(View view, int position, RecyclerView.ViewHolder holder, ImageView iv);
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }
}
