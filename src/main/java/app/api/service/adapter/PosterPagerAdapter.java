/*
 * Shows HomeListEnity banners in a pager that appears endless: getCount reports Integer.MAX_VALUE,
 * and each page shows the item at position modulo the list size. Each page reuses the poster
 * layout but shows only its ad image, loaded from ApiConfig.emptyDefault plus the item's image
 * path. Taps go through an AdClickListener, which must be installed with setListener before a page
 * is tapped.
 */
package app.api.service.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import app.api.config.ApiConfig;
import app.api.service.entity.HomeListEnity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.view.image.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class PosterPagerAdapter extends PagerAdapter {
    private Context context;
    private List<HomeListEnity> items;
    private AdClickListener listener;

    public PosterPagerAdapter(Context context, List<HomeListEnity> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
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
        poster.setVisibility(View.GONE);

        RoundedImageView ad = (RoundedImageView) view.findViewById(R.id.ad_iv);
        ad.setVisibility(View.VISIBLE);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw pager position is passed on, not the list index, so the receiver needs
                // position % list size to find the item; for example, page 9 with 4 items is item
                // 1.
                listener.onAdClick(v, position);
            }
        });

        if (items.size() > 0) {
            ImageLoader.loadUrlWithPlaceholder(context, ApiConfig.emptyDefault + items.get(position % items.size()).image, R.drawable.face_default_ad, ad);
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
        // Returning POSITION_NONE forces every page to be recreated when notifyDataSetChanged is
        // called.
        return POSITION_NONE;
    }

    public interface AdClickListener {
        void onAdClick(View view, int position);
    }

    public void setListener(AdClickListener listener) {
        this.listener = listener;
    }
}
