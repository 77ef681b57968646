/*
 * Fills a grid with tag strings, and each cell holds two text views set to the same tag. At
 * position 0 the chosen-style text is shown and the plain one hidden. getView leaves visibility
 * untouched for other positions.
 */
package app.api.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnevex.pro.hudongba.R;

import java.util.List;

public class TagGridAdapter extends BaseAdapter {
	
	private Context context;
	private List<String> list;
	
	public TagGridAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero cells.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		TagViewHolder holder;
		if (convertView == null) {
			holder = new TagViewHolder();
			// Inflating with the grid as parent and attach set to false gives the cell the grid's
			// layout params without adding it to the grid.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.drawerlayout_gridview_item, parent, false);
			holder.tagText = (TextView) convertView.findViewById(R.id.text_tag);
			holder.chosenText = (TextView) convertView.findViewById(R.id.text_tag_chose);
			convertView.setTag(holder);
		} else {
			holder = (TagViewHolder) convertView.getTag();
		}
		// Both texts get the same string, so either style can be shown without setting the text
		// again.
		holder.tagText.setText(list.get(position));
		holder.chosenText.setText(list.get(position));
		// Only index 0 switches to the chosen style.
		if (position == 0) {
			holder.chosenText.setVisibility(View.VISIBLE);
			holder.tagText.setVisibility(View.GONE);
		}
		return convertView;
	}

	public static 	class TagViewHolder {
		TextView tagText;
		TextView chosenText;
	}
}
