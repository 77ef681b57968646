/*
 * Lists the element types the form designer can add, showing each type's name and reporting a tap
 * with the row position and the full list.
 */
package app.api.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.api.service.entity.CommonElementListEntity;

import com.belnevex.pro.hudongba.R;

import java.util.List;

/**
 * 表单设计：可添加的表单元素类型
 */
public class ElementTypeAdapter extends BaseAdapter {

	private Context context;
	private List<CommonElementListEntity> list;
	private OnTypeSelectListener onTypeSelectListener;

	public ElementTypeAdapter(Context context, List<CommonElementListEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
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
		// Reuses convertView when one is given; null is passed as parent because the list view
		// attaches the row itself.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_element_type, null);
		}
		((TextView) convertView.findViewById(R.id.tv_element_type)).setText(list.get(position).name);
		// A new listener is set on every bind, so its captured position matches the row being
		// shown, not the row the view first held.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onTypeSelectListener != null) {
					onTypeSelectListener.onTypeSelected(v, position, list);
				}
			}
		});
		return convertView;
	}

	/**
	 * 选中一种元素类型，type为它在列表中的位置
	 */
	public interface OnTypeSelectListener {
		void onTypeSelected(View view, int type, List<CommonElementListEntity> data);
	}

	public void setOnTypeSelectListener(OnTypeSelectListener onTypeSelectListener) {
		this.onTypeSelectListener = onTypeSelectListener;
	}
}
