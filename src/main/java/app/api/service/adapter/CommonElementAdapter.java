/*
 * Binds the form-designer element list to rows, choosing each row's look by element type, and
 * forwards row, add, edit and delete clicks to optional listeners. The adapter keeps the caller's
 * list, and addItem, removeItem and every listener work on that same list. Neither addItem nor
 * removeItem notifies the adapter, so the caller refreshes it after a change. Click handlers read
 * the holder's adapter position at click time, so they see a row's current index after inserts or
 * removals.
 */
package app.api.service.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.entity.CommonElementListEntity;
import app.api.service.entity.OptionEntity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.view.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单设计：表单元素列表。type "1"富文本，"2"图片，"12"提交按钮，其它为填写项；
 * isShow为"1"的行显示添加、编辑、删除工具条
 */
public class CommonElementAdapter extends RecyclerView.Adapter<CommonElementAdapter.ElementHolder> {

	private List<CommonElementListEntity> list;
	private Activity activity;
	private OnItemClickListener onItemClickListener;
	private OnAddClickListener onAddClickListener;
	private OnDeleteClickListener onDeleteClickListener;
	private OnElementClickListener onElementClickListener;

	/**
	 * 保存传入的列表本身，增删直接改它
	 */
	public CommonElementAdapter(List<CommonElementListEntity> list, Activity activity) {
		this.list = list;
		this.activity = activity;
	}

	/**
	 * 在position处插入一个元素
	 */
	public void addItem(String name, String type, String placeholder, String isShow, int position, String isEdit, List<OptionEntity> optionList) {
		// The constructor's order is type, name, placeholder, isEdit, isShow, so name and type
		// swap places here.
		CommonElementListEntity entity = new CommonElementListEntity(type, name, placeholder, isEdit, isShow);
		// Copies optionList so later changes to the caller's option list do not reach this
		// element; a null optionList throws NullPointerException.
		entity.optionList = new ArrayList<>(optionList);
		// Clamps the index so a position past the end appends: with 3 elements, position 10
		// inserts at index 3.
		list.add(Math.min(position, list.size()), entity);
	}

	public void removeItem(int position) {
		// Removes from the list only; the caller notifies the adapter afterwards.
		list.remove(position);
	}

	@Override
	public int getItemCount() {
		// A null list shows as no rows instead of failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public ElementHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ElementHolder(activity.getLayoutInflater().inflate(R.layout.item_common_element, parent, false));
	}

	@Override
	public void onBindViewHolder(final ElementHolder holder, int position) {
		CommonElementListEntity entity = list.get(position);
		// Holders are recycled, so image and hint are hidden first and each branch shows only what
		// it needs; otherwise a row could keep an earlier element's image or hint.
		holder.imageView.setVisibility(View.GONE);
		holder.hintText.setVisibility(View.GONE);
		if ("1".equals(entity.type)) {
			// Rich-text elements keep HTML in name, shown here as styled text; a null name shows
			// as empty.
			holder.nameText.setText(Html.fromHtml(entity.name == null ? "" : entity.name));
		} else if ("2".equals(entity.type)) {
			holder.imageView.setVisibility(View.VISIBLE);
			holder.nameText.setText("图片");
			if (entity.name != null && entity.name.length() > 0) {
				// Names containing http are used as full URLs; others get ApiConfig.emptyDefault
				// in front, e.g. "a.png" becomes emptyDefault + "a.png".
				String url = entity.name.contains("http") ? entity.name : ApiConfig.emptyDefault + entity.name;
				ImageLoader.loadUrl(activity, url, holder.imageView);
			} else {
				holder.imageView.setImageResource(android.R.drawable.ic_menu_gallery);
			}
		} else {
			holder.nameText.setText(entity.name);
			// Submit buttons (type 12) show only their name; every other fill-in element also
			// shows its placeholder as a hint.
			if (!"12".equals(entity.type)) {
				holder.hintText.setVisibility(View.VISIBLE);
				holder.hintText.setText(entity.placeholder);
			}
		}
		// The add, edit and delete toolbar appears only on rows whose isShow is "1".
		holder.toolLayout.setVisibility("1".equals(entity.isShow) ? View.VISIBLE : View.GONE);

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					// The position is read when the click happens, not when the row was bound, so
					// it follows rows that moved after binding.
					onItemClickListener.onItemClick(v, holder.getAdapterPosition(), list);
				}
			}
		});
		holder.addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onAddClickListener != null) {
					// Also passes the row's content layout and add button, so the listener gets
					// those views along with the position.
					onAddClickListener.onAddClick(v, holder.getAdapterPosition(), holder.contentLayout, holder.addButton, list);
				}
			}
		});
		holder.editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// NO_POSITION means the row is being removed or is not yet laid out, and the click
				// is ignored then.
				if (onElementClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
					onElementClickListener.onElementClick(v, holder.getAdapterPosition(), list);
				}
			}
		});
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDeleteClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
					onDeleteClickListener.onDeleteClick(v, holder.getAdapterPosition(), list);
				}
			}
		});
	}

	/**
	 * Looks up the row's child views once per created holder, so binding does not search for them
	 * again.
	 */
	static class ElementHolder extends RecyclerView.ViewHolder {
		LinearLayout contentLayout;
		TextView nameText;
		TextView hintText;
		ImageView imageView;
		LinearLayout toolLayout;
		ImageView addButton;
		TextView editButton;
		ImageView deleteButton;

		ElementHolder(View itemView) {
			super(itemView);
			contentLayout = itemView.findViewById(R.id.ll_element_content);
			nameText = itemView.findViewById(R.id.tv_element_name);
			hintText = itemView.findViewById(R.id.tv_element_hint);
			imageView = itemView.findViewById(R.id.iv_element_image);
			toolLayout = itemView.findViewById(R.id.ll_element_tools);
			addButton = itemView.findViewById(R.id.iv_element_add);
			editButton = itemView.findViewById(R.id.tv_element_edit);
			deleteButton = itemView.findViewById(R.id.iv_element_delete);
		}
	}

	/**
	 * 点击一行（选中它）
	 */
	public interface OnItemClickListener {
		void onItemClick(View view, int position, List<CommonElementListEntity> data);
	}

	/**
	 * 点击添加：在这一行后面加元素
	 */
	public interface OnAddClickListener {
		void onAddClick(View view, int position, LinearLayout contentLayout, ImageView addButton, List<CommonElementListEntity> data);
	}

	/**
	 * 点击删除
	 */
	public interface OnDeleteClickListener {
		void onDeleteClick(View view, int position, List<CommonElementListEntity> data);
	}

	/**
	 * 点击编辑这一行的内容
	 */
	public interface OnElementClickListener {
		void onElementClick(View view, int position, List<CommonElementListEntity> data);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setOnAddClickListener(OnAddClickListener onAddClickListener) {
		this.onAddClickListener = onAddClickListener;
	}

	public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
		this.onDeleteClickListener = onDeleteClickListener;
	}

	public void setOnElementClickListener(OnElementClickListener onElementClickListener) {
		this.onElementClickListener = onElementClickListener;
	}
}
