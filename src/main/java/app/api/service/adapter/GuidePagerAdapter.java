/*
 * Builds a fixed three-page onboarding pager. Each page inflates the same layout, picks its image,
 * title and tip by position, and adds itself to the container, and destroyItem removes that same
 * view again. Only the last page shows the action button. Its clicks go to the listener given to
 * setClickListener, which must be set before the button can be tapped.
 */
package app.api.service.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.view.image.ImageLoader;

/**
 * 新手引导页
 */
public class GuidePagerAdapter extends PagerAdapter {

    private Activity activity;
    private GuideItemClickListener clickListener;

    public GuidePagerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent, so the page is attached explicitly by addView below.
        View view = View.inflate(activity, R.layout.guide_vp_item, null);
        TextView titleTv = view.findViewById(R.id.title);
        ImageView imageIv = view.findViewById(R.id.image);
        TextView tipTv = (TextView) view.findViewById(R.id.tip_tv);
        TextView tvPromptly = (TextView) view.findViewById(R.id.promptly);
        tvPromptly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured from this call. Since only the last page shows the
                // button, clicks report position 2.
                clickListener.onItemClick(v, position);
            }
        });
        if (position == 0) {
            ImageLoader.loadResWithPlaceholder(activity, R.drawable.guide_img1, R.drawable.face_default_ad,imageIv);
            titleTv.setText("简单好用的营销工具");
            tipTv.setText("一分钟上手，3分钟出方案");
            tvPromptly.setVisibility(View.GONE);
        } else if (position == 1) {
            ImageLoader.loadResWithPlaceholder(activity, R.drawable.guide_img2, R.drawable.face_default_ad,imageIv);
            titleTv.setText("多样化营销玩法模板");
            tipTv.setText("满足各行各业需求");
            tvPromptly.setVisibility(View.GONE);
        } else {
            ImageLoader.loadResWithPlaceholder(activity, R.drawable.guide_img3, R.drawable.face_default_ad,imageIv);
            titleTv.setText("社交圈高速推广");
            tipTv.setText("一键分享，实时数据查询");
            tvPromptly.setVisibility(View.VISIBLE);
        }
        // The view itself serves as the page key, which isViewFromObject checks by identity.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned for this page.
        container.removeView((View) object);
    }

    public void setClickListener(GuideItemClickListener itemClickListener) {
        clickListener = itemClickListener;
    }

    public interface GuideItemClickListener {
        void onItemClick(View v, int position);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
