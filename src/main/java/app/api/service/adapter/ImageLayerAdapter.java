/*
 * Lists the layers of a FastEditBean and shows an image and a change button only for layers of
 * type "img". Other layers still get a row, with both views hidden. The adapter is the click
 * listener of every row: bindHolder stores the position in the row's tag, and onClick reads it
 * back for the layer listener. The change button reports the position and the holder to the
 * listener set with setImageListener, so the caller can update that row.
 */
package app.api.service.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.api.config.ApiConfig;
import app.api.service.entity.FastEditBean;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.view.image.ImageLoader;

import java.util.List;

public class ImageLayerAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	private Context context;
	private List<FastEditBean.LayersBean> layers;
	private OnLayerClickListener itemListener;
	private OnImageClickListener imageListener;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((ImageHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public ImageLayerAdapter(List<FastEditBean.LayersBean> layers, Context context) {
		this.layers = layers;
		this.context = context;
	}

	public ImageHolder createHolder(ViewGroup parent, int viewType) {
		// Inflated without a parent. The adapter is set as the row's click listener here, once per
		// holder.
		View view = View.inflate(parent.getContext(), R.layout.change_img_item, null);
		view.setOnClickListener(this);

		return new ImageHolder(view);
	}

	public void bindHolder(final ImageHolder holder, final int position) {

		if (layers.get(position).getType().equals("img")) {
			ImageLoader.loadUrlWithPlaceholder(context,
					ApiConfig.emptyDefault + layers.get(position).getData(), R.drawable.face_default_ad, holder.selectedImage);

			holder.changeImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imageListener.onImageClick(v, position, holder);
				}
			});
			holder.changeImage.setVisibility(View.VISIBLE);
			holder.selectedImage.setVisibility(View.VISIBLE);
		} else {
			// Hiding both views matters when a row last bound to an image layer is bound to
			// another type.
			holder.changeImage.setVisibility(View.GONE);
			holder.selectedImage.setVisibility(View.GONE);
		}

		// onClick reads this tag as an int, so it has to be set on every bind.
		holder.itemView.setTag(position);

	}


	@Override
	public int getItemCount() {
		return layers == null ? 0 : layers.size();
	}

	public void setImageListener(OnImageClickListener listener) {
		this.imageListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Layer clicks are dropped while no layer listener is set.
		if (itemListener != null) {
			//注意这里使用getTag方法获取数据
			itemListener.onLayerClick(v, (int) v.getTag());
		}
	}

	public interface OnLayerClickListener {
		void onLayerClick(View view, int position);
	}

	public interface OnImageClickListener {
		void onImageClick(View view, int position, RecyclerView.ViewHolder holder);
	}

	public class ImageHolder extends RecyclerView.ViewHolder {
		private final ImageView changeImage;
		private final ImageView selectedImage;

		public ImageHolder(View itemView) {
			super(itemView);
			changeImage = itemView.findViewById(R.id.change_image);
			selectedImage = itemView.findViewById(R.id.iv_selected_image);
		}
	}
}
