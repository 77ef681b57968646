/*
 * Pages through picked images in a pager that appears endless. getCount reports Integer.MAX_VALUE,
 * and instantiateItem maps each page to the item at position % size. Each page inflates the shared
 * poster layout, shows only its poster image, and loads the ImageItem path into it.
 */
package app.api.service.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.view.image.ImageLoader;
import com.lzy.imagepicker.bean.ImageItem;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ImagePosterPagerAdapter extends PagerAdapter {
    private Context context;
    private List<ImageItem> items;

    public ImagePosterPagerAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Any non-null list, even an empty one, reports Integer.MAX_VALUE pages; instantiateItem
        // handles the empty case.
        return items != null ? Integer.MAX_VALUE : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(context, R.layout.view_postervp_item, null);
        RoundedImageView poster = (RoundedImageView) view.findViewById(R.id.poster_iv);
        poster.setVisibility(View.VISIBLE);

        RoundedImageView ad = (RoundedImageView) view.findViewById(R.id.ad_iv);
        ad.setVisibility(View.GONE);

        // With 3 images, page 7 shows image 7 % 3 = 1. The size check prevents a modulo by zero,
        // and when the list is empty the page is never added to the container.
        if (items.size() > 0) {
            ImageLoader.loadUrlWithPlaceholder(context, items.get(position % items.size()).path, R.drawable.face_default_ad, poster);
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping the
        // existing ones.
        return POSITION_NONE;
    }
}
