/*
 * Binds TemplateListEntity rows into play_type_list_item views, with the row style set by the
 * playType string given at construction. BaseRecyclerAdapter takes the layout from getLayoutId.
 * Each inflated row is wrapped in a PlayTypeViewHolder, which looks up its child views once.
 * onBindViewHolder then fills those views for one entity and position. playType "1" shows a
 * transformed large image plus a small image; any other value hides the small image and switches
 * the header layout on the first row.
 */
package app.api.service.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
 * 活动玩法列表
 */
public class PlayTypeListAdapter extends BaseRecyclerAdapter<TemplateListEntity> {

    private Context context;
    /**
     * Compared against "1", "2" and "3" in onBindViewHolder: "1" picks the two-image style, and
     * "2" or "3" also set the play button's text and icon.
     */
    private String playType;

    public PlayTypeListAdapter(Context context, String playType) {
        super(context);
        this.context = context;
        this.playType=playType;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.play_type_list_item;
    }

    @Override
    protected PlayTypeViewHolder onCreateViewHolder(BaseViewHolder itemView) {
        return new PlayTypeViewHolder(itemView);
    }

    @SuppressLint("")
    @Override
    protected void onBindViewHolder(ViewHolder viewHolder, int position, TemplateListEntity entity) {
        // The cast holds because onCreateViewHolder only ever returns a PlayTypeViewHolder.
        PlayTypeViewHolder holder = (PlayTypeViewHolder) viewHolder;

        //标题
        holder.titleView.setText(entity.name);
        //图片
        if (!playType.equals("1")) {
            // Only position 0 swaps typeLayout for newLayout. Both visibilities are set in each
            // branch because holders are reused, so a row recycled from position 0 would otherwise
            // keep newLayout shown.
            if (position == 0) {
                holder.typeLayout.setVisibility(View.GONE);
                holder.newLayout.setVisibility(View.VISIBLE);
            } else {
                holder.typeLayout.setVisibility(View.VISIBLE);
                holder.newLayout.setVisibility(View.GONE);
            }
            holder.smallImageView.setVisibility(View.GONE);
            // The image URL is ApiConfig.emptyDefault followed by entity.image, with
            // face_default_ad as the placeholder.
            ImageLoader.loadUrlWithPlaceholder(context, ApiConfig.emptyDefault+entity.image, R.drawable.face_default_ad, holder.imageView);
        } else {
            holder.smallImageView.setVisibility(View.VISIBLE);
            // The same URL is loaded twice: into imageView through Glide with ImageTransform
            // applied, and into smallImageView through ImageLoader.
            Glide.with(context).load(ApiConfig.emptyDefault + entity.image)
                    .bitmapTransform(new ImageTransform(context))
                    .into(holder.imageView);
            ImageLoader.loadUrlWithPlaceholder(context, ApiConfig.emptyDefault+entity.image, R.drawable.face_default_ad, holder.smallImageView);
        }

        // For play types other than "2" and "3", playText and playIcon keep whatever the layout or
        // an earlier bind left in them.
        if(playType.equals("2")){
            holder.playText.setText("创建报名活动");
            ImageLoader.loadRes(context,R.drawable.icon_apply_play,holder.playIcon);
        }

        if(playType.equals("3")){
            ImageLoader.loadRes(context,R.drawable.icon_lottery_play,holder.playIcon);
            holder.playText.setText("创建抽奖活动");
        }


        // A price of 0 clears the label instead of showing 0; any other price is shown as its
        // string form.
        if(entity.price==0){
            holder.costTypeView.setText("");
        }else {
            holder.costTypeView.setText(entity.price+"");
        }

        String costType="";
        if(CommonUtils.isNotBlank(entity.promotiontype)&&entity.promotiontype.equals("1")){
            costType = "";
        }else if("2".equals(entity.promotiontype)){
            costType = "";
        }else {
            costType="";
        }
        holder.playTypeView.setText(costType);

        //使用量
        holder.useView.setText(entity.use+"");

    }

    /**
     * Holds the row's child views, found by id once when the holder is built so that each bind
     * reuses them.
     */
    public class PlayTypeViewHolder extends BaseRecyclerAdapter.ViewHolder{

        TextView titleView,playTypeView,useView,costTypeView,playText;
        RoundedImageView imageView,smallImageView;
        RelativeLayout typeLayout,newLayout;
        ImageView playIcon;
        View divisionView;

        public PlayTypeViewHolder(BaseViewHolder itemView) {
            super(itemView);
            titleView = itemView.getView(R.id.title);
            playTypeView = itemView.getView(R.id.paly_type);
            useView = itemView.getView(R.id.shop_use);
            costTypeView=itemView.getView(R.id.cost_type);
            imageView=itemView.getView(R.id.image);
            typeLayout=itemView.getView(R.id.type_layout);
            newLayout=itemView.getView(R.id.new_layout);
            playIcon=itemView.getView(R.id.play_iv);
            playText=itemView.getView(R.id.play_tv);
            divisionView=itemView.getView(R.id.division_view);
            smallImageView=itemView.getView(R.id.image_small);
        }
    }
}
