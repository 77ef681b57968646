/*
 * Feeds a grid or list of PlayTwoIndustryEntity entries to an AdapterView using the classic
 * BaseAdapter pattern. getView inflates play_two_industry_item once per new row, keeps the
 * looked-up views in an IndustryViewHolder stored as the view's tag, and reuses both when a
 * convertView comes back. Each entry's isSelect flag chooses the background and which icon to
 * load. loadIcon shows a bundled drawable for position 0 and loads a URL for every other position.
 */
package app.api.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.entity.PlayTwoIndustryEntity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.view.image.ImageLoader;

import java.util.List;

public class PlayIndustryAdapter extends BaseAdapter {

    private List<PlayTwoIndustryEntity> industries;
    private Context context;

    public PlayIndustryAdapter(List<PlayTwoIndustryEntity> list, Context context) {
        this.industries = list;
        this.context = context;
    }

    @Override
    public int getCount() {

        // Reports zero rows when no list was given, so the AdapterView never calls getView for a
        // null list.
        return industries != null ? industries.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        return industries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndustryViewHolder holder;
        View view;
        // A null convertView means there is no row to recycle: the layout is inflated and its
        // holder is attached as the tag. Otherwise the holder is read back from the tag set
        // earlier.
        if (convertView == null) {
            holder = new IndustryViewHolder();
            // The layout is inflated with a null parent, so its root layout parameters are not
            // taken from the AdapterView.
            view = LayoutInflater.from(context).inflate(R.layout.play_two_industry_item, null);
            holder.iconImage = (ImageView) view.findViewById(R.id.industry_iv);
            holder.nameText = (TextView) view.findViewById(R.id.industry_name);
            holder.backgroundLayout = (RelativeLayout) view.findViewById(R.id.background_layout);
            view.setTag(holder);
        } else {
            holder = (IndustryViewHolder) convertView.getTag();
            view = convertView;
        }

        holder.nameText.setText(industries.get(position).name);
        // isSelect "0" means unselected, giving a white background and the unselected icon. Any
        // other value, not just "1", counts as selected and uses the highlighted drawable with the
        // selected icon.
        if (industries.get(position).isSelect.equals("0")) {
            holder.backgroundLayout.setBackgroundResource(R.color.white);
            loadIcon(position, holder.iconImage, R.drawable.icon_all_no, ApiConfig.emptyDefault + industries.get(position).unselectedIcon);
        } else {
            holder.backgroundLayout.setBackgroundResource(R.drawable.bg_item_indusry_ffff6c00_clrcle);
            loadIcon(position, holder.iconImage, R.drawable.icon_all_yes, ApiConfig.emptyDefault + industries.get(position).selectedIcon);
        }

        return view;
    }

    /**
     * For position 0 the url argument is ignored and resId is shown instead, so the first entry
     * always gets icon_all_no or icon_all_yes. Later positions load the URL, with face_default_ad
     * as placeholder.
     */
    public void loadIcon(int pos, ImageView imageView, int resId, String url) {

        if (pos == 0) {
            ImageLoader.loadResWithPlaceholder(context, resId, R.drawable.face_default_ad, imageView);
        } else {
            ImageLoader.loadUrlWithPlaceholder(context, url, R.drawable.face_default_ad, imageView);
        }
    }


    /**
     * Stored in each row view's tag so recycled rows skip findViewById.
     */
    public static class IndustryViewHolder {

        ImageView iconImage;
        TextView nameText;
        RelativeLayout backgroundLayout;
    }

}
