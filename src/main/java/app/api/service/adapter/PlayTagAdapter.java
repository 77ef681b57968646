/*
 * Supplies tag chips from PlayTwoIndustryEntity entries to an AdapterView. getView inflates
 * play_tag_item only when no convertView is offered, and it caches the TextView in a TagViewHolder
 * kept as the view's tag. Each bind restyles the chip from its isSelect flag and sets its name.
 */
package app.api.service.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.api.service.entity.PlayTwoIndustryEntity;

import com.belnevex.pro.hudongba.R;

import java.util.List;

public class PlayTagAdapter extends BaseAdapter {

    private List<PlayTwoIndustryEntity> tags;
    private Context context;

    public PlayTagAdapter(List<PlayTwoIndustryEntity> list, Context context) {
        this.tags = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null tag list yields zero rows rather than an exception.
        return tags != null ? tags.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder holder;
        View view;
        if (convertView == null) {

            holder = new TagViewHolder();

            // Inflated without a parent, so the root's layout parameters come from the item layout
            // alone.
            view = LayoutInflater.from(context).inflate(R.layout.play_tag_item, null);
            holder.tagNameText = (TextView) view.findViewById(R.id.tag_name);
            view.setTag(holder);
        } else {

            holder = (TagViewHolder) convertView.getTag();
            view = convertView;
        }


        // Only "0" is treated as unselected, with a gray background and #454545 text. Every other
        // value gets the purple shape and #FFFF6C00 text, which Color.parseColor reads as AARRGGBB
        // with full alpha.
        if (tags.get(position).isSelect.equals("0")) {   //未选中

            holder.tagNameText.setBackgroundResource(R.drawable.gray_shpae_f0f0f0_4r);
            holder.tagNameText.setTextColor(Color.parseColor("#454545"));
        } else {

            holder.tagNameText.setBackgroundResource(R.drawable.purple_shpae_4r);
            String _red = "#FFFF6C00";
            int _rad_color = Color.parseColor(_red);
            holder.tagNameText.setTextColor(_rad_color);
        }
        // The name is set on every bind because a recycled view still shows the previous tag's
        // text.
        holder.tagNameText.setText(tags.get(position).name);

        return view;
    }

    /**
     * Held as the row view's tag; its single field is the chip's TextView.
     */
    public static class TagViewHolder {

        TextView tagNameText;
    }

}
