/*
 * Shows a list of picked images, each loaded from its path into a row with a delete button. A tap
 * on a row goes to the listener set with setListener, together with the holder's position. A tap
 * on delete goes to the delete listener when one is set. Without one, the adapter removes the item
 * from its own list and redraws everything. The list passed to the constructor is held by
 * reference, so removals change the caller's list too.
 */
package app.api.service.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.utils.ImageViewPlus;
import com.belnevex.pro.hudongba.view.image.ImageLoader;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class AddImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private ArrayList<ImageItem> images;

	public AddImageAdapter(Context context, ArrayList<ImageItem> images) {
		this.context = context;
		this.images = images;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// The row is inflated against the parent for its layout params but not attached, so
		// RecyclerView can add it itself.
		final View view = LayoutInflater.from(context).inflate(R.layout.add_image_list_item, parent, false);
		ImageViewHolder holder = new ImageViewHolder(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read from the holder when the tap happens, not when the row is
				// created, so it follows the row as items shift.
				listener.onItemClick(v,holder.getPosition());
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
		ImageViewHolder imageHolder = (ImageViewHolder) holder;
		// The default drawable shows until the image at this path has loaded.
		ImageLoader.loadUrlWithPlaceholder(context, images.get(position).path, R.drawable.face_default_ad, imageHolder.image);
		imageHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deleteListener != null) {
					deleteListener.onItemDelete(v, position);
				} else {
					removeItem(position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the adapter can exist before images are supplied.
		return images != null ? images.size() : 0;
	}

	/**
	 * Removes by index and redraws every row. An index outside the list makes ArrayList.remove
	 * throw.
	 */
	public void removeItem(int position) {
		images.remove(position);
		notifyDataSetChanged();
	}

	static class ImageViewHolder extends RecyclerView.ViewHolder {

		ImageViewPlus image;
		ImageView deleteButton;

		public ImageViewHolder(View view) {
			super(view);
			image = view.findViewById(R.id.iv_img);
			deleteButton = view.findViewById(R.id.del_iv);

		}
	}

	public OnItemClickListener listener;

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}


	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	private OnItemDeleteListener deleteListener;

	public interface OnItemDeleteListener {
		void onItemDelete(View view, int position);
	}

	/**
	 * 设置后，删除按钮交给它处理（不再直接removeItem）
	 */
	public void setOnItemDeleteListener(OnItemDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}
}
