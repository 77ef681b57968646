/*
 * Turns a list of tag strings into rows for an adapter-backed view, inflating one row layout and
 * reusing it through a holder stored in the row's tag. Each row has two text views that hold the
 * same tag text. For the row at position 0, the selected-style view is shown and the plain one is
 * hidden.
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

public class DrawerTagAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;

    public DrawerTagAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the view shows nothing instead of failing on size().
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DrawerTagHolder holder;
        if (convertView == null) {
            holder = new DrawerTagHolder();
            // Passing the parent with attachToRoot false lets the row use the parent's layout
            // params without being added to it at this point.
            convertView = LayoutInflater.from(context).inflate(R.layout.drawerlayout_gridview_item, parent, false);
            holder.tagText = (TextView) convertView.findViewById(R.id.text_tag);
            holder.selectedTagText = (TextView) convertView.findViewById(R.id.text_tag_chose);
            convertView.setTag(holder);
        } else {
            holder = (DrawerTagHolder) convertView.getTag();
        }
        holder.tagText.setText(items.get(position));
        holder.selectedTagText.setText(items.get(position));
        //第一个标签显示为选中样式
        if (position == 0) {
            holder.selectedTagText.setVisibility(View.VISIBLE);
            holder.tagText.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static class DrawerTagHolder {
        TextView tagText;
        TextView selectedTagText;
    }
}
