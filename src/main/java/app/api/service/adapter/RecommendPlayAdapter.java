/*
 * Lists recommended play entries. Each row shows the entry name and a hot icon that appears only
 * when the entry's isHot field equals "1". Rows are inflated once and then reused through a holder
 * kept in the view's tag.
 */
package app.api.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.service.entity.HomeListEnity;

import com.belnevex.pro.hudongba.R;

import java.util.List;

/**
 * 推荐玩法适配器
 */
public class RecommendPlayAdapter extends BaseAdapter {
    private Context context;
    private List<HomeListEnity> items;

    public RecommendPlayAdapter(Context context, List<HomeListEnity> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The list must be non-null, since its size is read directly.
        return items.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendPlayHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.reccommend_play_item, null);
            holder = new RecommendPlayHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.play_name);
            holder.hotIcon = (ImageView) convertView.findViewById(R.id.hot_iv);
            convertView.setTag(holder);
        } else {
            holder = (RecommendPlayHolder) convertView.getTag();
        }

        // Both branches set visibility because a recycled row keeps the state its previous entry
        // left; any isHot value other than "1" hides the icon.
        if (items.get(position).isHot.equals("1")) {
            holder.hotIcon.setVisibility(View.VISIBLE);
        } else {
            holder.hotIcon.setVisibility(View.GONE);
        }
        holder.nameText.setText(items.get(position).name);

        return convertView;
    }

    public static class RecommendPlayHolder {
        TextView nameText;
        ImageView hotIcon;
    }
}
