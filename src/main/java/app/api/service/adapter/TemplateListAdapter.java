/*
 * Shows template entries from TemplateListEntity in rows of play_details_list_item through
 * BaseRecyclerAdapter. The base class builds a ViewHolder through onCreateViewHolder and binds
 * each row through onBindViewHolder, which casts and calls bindItem. bindItem writes the name, a
 * price label, the usage count and a type label. The entity's promotiontype picks the type label
 * and how the images are loaded. The whole bind sits inside a try block, so an exception only
 * prints its stack trace.
 */
package app.api.service.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.entity.TemplateListEntity;

import com.bumptech.glide.Glide;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.base.BaseViewHolder;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.view.ImageTransform;
import com.belnevex.pro.hudongba.view.image.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

public class TemplateListAdapter extends BaseRecyclerAdapter {
    /**
     * Holds the same Context that the constructor hands to super. The image loader calls use this
     * field, while the Glide call uses the inherited context.
     */
    private Context mContext;

    /**
     * Caches the row's two rounded images, four text views and divider.
     */
    public class ViewHolder extends BaseRecyclerAdapter.ViewHolder {
        RoundedImageView image, smallImage;
        TextView titleText, typeText, useCountText, costText;
        View divider;

        public ViewHolder(BaseViewHolder baseViewHolder) {
            super(baseViewHolder);

            titleText = baseViewHolder.getView(R.id.title);
            typeText = baseViewHolder.getView(R.id.paly_type);
            useCountText = baseViewHolder.getView(R.id.shop_use);
            costText = baseViewHolder.getView(R.id.cost_type);
            image = baseViewHolder.getView(R.id.image);
            smallImage = baseViewHolder.getView(R.id.image_small);
            divider = baseViewHolder.getView(R.id.division_view);
        }
    }

    public TemplateListAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    protected ViewHolder createViewHolder(BaseViewHolder baseViewHolder) {
        return new ViewHolder(baseViewHolder);
    }

    @SuppressLint("SetTextI18n")
    protected void bindItem(final ViewHolder holder, final int position, final TemplateListEntity entity) {
        // Any exception thrown while binding is caught and printed. The steps after the failing
        // one are skipped, so the row keeps whatever had been set up to that point.
        try {
            holder.titleText.setText(entity.name);
            // A price of 0 shows the free label. Any other value is shown as the number followed
            // by a unit suffix; a price of 30 becomes "30" plus that suffix.
            if (entity.price == 0) {
                holder.costText.setText("免费");
            } else {
                holder.costText.setText(entity.price + "互豆");
            }

            // Default type label, kept when promotiontype is null, blank or any code other than
            // "1" or "2".
            String type = "抽奖";
            // The blank check comes before equals, so a null promotiontype never reaches equals.
            // Type "1" shows the small image and loads the picture twice: through Glide with
            // ImageTransform into the large image, and plainly with a placeholder into the small
            // one.
            if (CommonUtils.isNotBlank(entity.promotiontype) && entity.promotiontype.equals("1")) {
                holder.smallImage.setVisibility(View.VISIBLE);

                Glide.with(context)
                        .load(ApiConfig.emptyDefault + entity.image)
                        .bitmapTransform(new ImageTransform(context))
                        .into(holder.image);

                ImageLoader.loadUrlWithPlaceholder(mContext,
                        ApiConfig.emptyDefault + entity.image, R.drawable.perch_list, holder.smallImage);
                type = "H5";
            } else if ("2".equals(entity.promotiontype)) {
                holder.smallImage.setVisibility(View.GONE);
                ImageLoader.loadUrlWithPlaceholder(mContext,
                        ApiConfig.emptyDefault + entity.image, R.drawable.perch_list, holder.image);
                type = "报名";
            } else {
                holder.smallImage.setVisibility(View.GONE);
                ImageLoader.loadUrlWithPlaceholder(mContext,
                        ApiConfig.emptyDefault + entity.image, R.drawable.perch_list, holder.image);
            }

            holder.typeText.setText(type);
            // The use count is joined with a fixed suffix; a use of 120 shows as "120" followed by
            // that text.
            holder.useCountText.setText(entity.use + "商家 已使用");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onBindViewHolder(BaseRecyclerAdapter.ViewHolder holder, int position, Object item) {
        bindItem((ViewHolder) holder, position, (TemplateListEntity) item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.play_details_list_item;
    }

    @Override
    protected BaseRecyclerAdapter.ViewHolder onCreateViewHolder(BaseViewHolder viewHolder) {
        return createViewHolder(viewHolder);
    }
}
