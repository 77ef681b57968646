/*
 * Binds a user's saved items into a recycler list with a checkbox for batch removal. Each item's
 * tag, "1" or "0", records whether it is checked, and a click flips the tag, updates selected and
 * refreshes. Every bind rebuilds selected from the tags and sends the current checked count to the
 * handler from setHandler, which must be set before the first bind. Mode "delete" shows the
 * checkboxes, and any other mode hides them.
 */
package app.api.service.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.entity.MyCollectionListBean;

import com.bumptech.glide.Glide;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.base.BaseViewHolder;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.view.ImageTransform;
import com.belnevex.pro.hudongba.view.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionAdapter extends BaseRecyclerAdapter<MyCollectionListBean.ListBean> {
	/**
	 * Compared with "h5" on each bind to choose between the two-image and single-image display.
	 */
	private String source = "";
	public String mode = "edit";//当前模式  编辑 or 删除
	/**
	 * Rebuilt from the tags on every bind, so after a bind it holds every item tagged "1", not
	 * only the ones clicked.
	 */
	private List<MyCollectionListBean.ListBean> selected = new ArrayList<>();
	private Handler handler;

	public MyCollectionAdapter(Context context, String source) {
		super(context);
		this.source = source;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getMode() {
		return mode;
	}

	public List<MyCollectionListBean.ListBean> getSelected() {
		return selected;
	}

	/**
	 * Counts tags across the whole data list, not the selected list. For example, tags 1, 0, 1
	 * give 2.
	 */
	public int countSelected() {
		int sum = 0;
		for (int i = 0; i < getDataList().size(); i++) {
			if (getDataList().get(i).getTag().equals("1")) {
				sum++;
			}
		}
		return sum;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.my_collection_item;
	}

	@Override
	protected MyCollectionViewHolder onCreateViewHolder(BaseViewHolder parent) {
		return createViewHolder(parent);
	}

	@Override
	protected void onBindViewHolder(ViewHolder viewHolder, int position, MyCollectionListBean.ListBean item) {
		bindItem((MyCollectionViewHolder) viewHolder, position, item);
	}

	public class MyCollectionViewHolder extends BaseRecyclerAdapter.ViewHolder {
		ImageView imagePic;
		ImageView imagePic2;
		CheckBox checkSelect;
		ImageView imageBg;
		TextView textContent;

		public MyCollectionViewHolder(BaseViewHolder view) {
			super(view);
			imagePic = view.getView(R.id.image_pic);
			imagePic2 = view.getView(R.id.image_pic2);
			imageBg = view.getView(R.id.image_bg);
			checkSelect = view.getView(R.id.check_select);
			textContent = view.getView(R.id.text_content);
		}
	}

	protected MyCollectionViewHolder createViewHolder(BaseViewHolder viewHolder) {
		return new MyCollectionViewHolder(viewHolder);
	}

	protected void bindItem(final MyCollectionViewHolder holder, final int position, final MyCollectionListBean.ListBean bean) {
		// Emptied here and refilled by the loop near the end of this method.
		if (selected.size() > 0) {
			selected.clear();
		}
		holder.textContent.setText(bean.getTitle());
		// "h5" items show the transformed poster in imagePic and the plain poster in imagePic2.
		// Other sources use imagePic alone and hide imagePic2.
		if (source.equals("h5")) {
			Glide.with(context).load(ApiConfig.emptyDefault + bean.getPosterImage()).bitmapTransform(new ImageTransform(context)).into(holder.imagePic);
			holder.imagePic2.setVisibility(View.VISIBLE);
			ImageLoader.loadUrlWithPlaceholder(context, ApiConfig.emptyDefault + bean.getPosterImage(), R.drawable.face_default_liebiao, holder.imagePic2);
		} else {
			holder.imagePic2.setVisibility(View.GONE);
			ImageLoader.loadUrlWithPlaceholder(context, ApiConfig.emptyDefault + bean.getPosterImage(), R.drawable.face_default_liebiao, holder.imagePic);
		}
		if (getMode().equals("delete")) {
			holder.checkSelect.setVisibility(View.VISIBLE);
			holder.imageBg.setVisibility(View.VISIBLE);
		} else {
			holder.checkSelect.setVisibility(View.INVISIBLE);
			holder.imageBg.setVisibility(View.INVISIBLE);
		}
		holder.checkSelect.setTag(position);
		// Only "0" unchecks, and any other tag value shows as checked.
		if (bean.getTag().equals("0")) {
			holder.checkSelect.setChecked(false);
		} else {
			holder.checkSelect.setChecked(true);
		}
		holder.checkSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.check_select:
						// isChecked already reflects the state after this click toggled the box.
						if (holder.checkSelect.isChecked()) {
							bean.setTag("1");
							if (!selected.contains(bean)) {
								selected.add(bean);
							}
						} else {
							bean.setTag("0");
							selected.remove(bean);
						}
						// sum记录选中了的活动数量
						int sum = countSelected();
						// The refresh rebinds the rows, which rebuilds selected and sends the
						// count to the handler again.
						notifyDataSetChanged();//刷新界面
						break;
				}
			}
		});
		LogUtils.log("LuckDrawFragment", "size" + getDataList().size());
		// Re-adds every item tagged "1" after the clear above. The contains check keeps each item
		// in the list once.
		for (int i = 0; i < getDataList().size(); i++) {
			if (getDataList().get(i).getTag().equals("1")) {
				if (!selected.contains(getDataList().get(i)))
					selected.add(getDataList().get(i));
			}
		}
		// The count travels as a string under the key "message". Because this runs for each bound
		// row, the handler receives one message per bind.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("message", countSelected() + "");
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
