/*
 * Backs the option list of a choice element: each row edits one OptionEntity in the caller's list
 * through a text watcher and has a delete button that reports the row position to a listener.
 * addOption and removeOption change that list and refresh the view.
 */
package app.api.service.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import app.api.service.entity.OptionEntity;

import com.belnevex.pro.hudongba.R;

import java.util.List;

/**
 * 表单选择题的选项列表：每项可编辑文字、可删除
 */
public class OptionAdapter extends BaseAdapter {

	private Context context;
	private List<OptionEntity> list;
	private OnDeleteListener onDeleteListener;

	public OptionAdapter(List<OptionEntity> list, Context context, String elementType) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final OptionViewHolder holder;
		if (convertView == null) {
			holder = new OptionViewHolder();
			convertView = View.inflate(context, R.layout.item_option, null);
			holder.contentEdit = convertView.findViewById(R.id.et_option_content);
			holder.deleteButton = convertView.findViewById(R.id.iv_option_delete);
			// 输入的文字写回当前行对应的选项
			holder.contentEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The watcher lives as long as the reused view, so it reads holder.position
					// each time; the size check skips writes once that option has been removed.
					if (holder.position < list.size()) {
						list.get(holder.position).content = s.toString();
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (OptionViewHolder) convertView.getTag();
		}
		// Must come before setText below, because setText fires the watcher; in the other order
		// the new text would be written into the option of the row this view showed before.
		holder.position = position;
		OptionEntity option = list.get(position);
		holder.contentEdit.setText(option.content);
		// “其他”选项的文字固定
		holder.contentEdit.setEnabled(!"1".equals(option.isExtra));
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDeleteListener != null) {
					onDeleteListener.onDelete(v, position);
				}
			}
		});
		return convertView;
	}

	/**
	 * 增加选项，isExtra为"1"时是“其他”选项
	 */
	public void addOption(int num, String elementType, String isExtra) {
		// Extra options start with the text 其他 and getView disables editing for them; ordinary
		// options start empty.
		list.add(new OptionEntity("1".equals(isExtra) ? "其他" : "", String.valueOf(num), isExtra));
		// Redraws every row, so positions stored in holders are refreshed.
		notifyDataSetChanged();
	}

	public void removeOption(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}

	public interface OnDeleteListener {
		void onDelete(View v, int position);
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	static class OptionViewHolder {
		EditText contentEdit;
		ImageView deleteButton;
		/**
		 * Index of the option this reused view currently shows; getView updates it each time.
		 */
		int position;
	}
}
