/*
 * Binds SignUpBean.PromotionListBean entries to rows of the my_marketing_listview_item layout
 * through BaseRecyclerAdapter. onCreateViewHolder hands the base class a ViewHolder with the row's
 * views looked up once. onBindViewHolder casts and forwards each bind to bindItem, which sets the
 * status colour, the cause area, both poster images, the text fields and the share and manage
 * labels. It also installs four click handlers, each calling one listener field that the caller
 * fills in through the setters before any tap.
 */
package app.api.service.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.entity.SignUpBean;

import com.bumptech.glide.Glide;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.base.BaseViewHolder;
import com.belnevex.pro.hudongba.view.ImageTransform;
import com.belnevex.pro.hudongba.view.image.ImageLoader;

public class SignUpAdapter extends BaseRecyclerAdapter {

    /**
     * The click handlers in bindItem read these fields when clicked, so setting a listener later
     * still reaches rows bound earlier.
     */
    private ShareListener shareListener;
    private ManageListener manageListener;
    private CauseListener causeListener;
    private ItemClickListener itemClickListener;


    public interface ShareListener {
        void onShare(View view, int position, SignUpBean.PromotionListBean eaBean);
    }

    /**
     * Gets the state, manage and share TextViews of the tapped row, so the listener can relabel
     * them directly.
     */
    public interface ManageListener {
        void onManage(View view, int position, TextView stateText, TextView manageText,
                      TextView shareText, SignUpBean.PromotionListBean eaBean);
    }

    /**
     * Only rows with status "2" reach this, because every bind first clears the cause handler and
     * only that branch sets a new one.
     */
    public interface CauseListener {
        void onCause(View view, int position, TextView stateText, LinearLayout parentView, SignUpBean.PromotionListBean eaBean);
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position, SignUpBean.PromotionListBean eaBean);
    }

    /**
     * Caches each child view of an inflated row so rebinding a recycled row skips the lookups.
     */
    public class ViewHolder extends BaseRecyclerAdapter.ViewHolder {
        ImageView picImage, picImage2,causeImage;
        TextView manageText, contentText, shareText, stateText, timeText,
                seeText, joinText, causeText;
        LinearLayout parentView;
        LinearLayout causeLayout;

        public ViewHolder(BaseViewHolder baseViewHolder) {
            super(baseViewHolder);

            contentText = baseViewHolder.getView(R.id.text_content);
            shareText = baseViewHolder.getView(R.id.text_share);
            manageText = baseViewHolder.getView(R.id.text_manage);
            stateText = baseViewHolder.getView(R.id.text_state);
            timeText = baseViewHolder.getView(R.id.text_time);
            seeText = baseViewHolder.getView(R.id.many_people_see);
            joinText = baseViewHolder.getView(R.id.many_people_join);
            picImage = baseViewHolder.getView(R.id.image_pic);
            picImage2 = baseViewHolder.getView(R.id.image_pic2);
            causeImage = baseViewHolder.getView(R.id.cause_image);
            parentView = baseViewHolder.getView(R.id.parent_view);

            causeText = baseViewHolder.getView(R.id.dialog_cause);
            causeLayout = baseViewHolder.getView(R.id.ll_cause);

        }
    }

    public SignUpAdapter(Context context) {
        super(context);
    }

    protected ViewHolder createViewHolder(BaseViewHolder baseViewHolder) {
        return new ViewHolder(baseViewHolder);
    }

    protected void bindItem(final ViewHolder holder, final int position, final SignUpBean.PromotionListBean item) {

        holder.stateText.setText(item.getStatusText());
        // Recycled rows may still carry a cause handler from a previous item; clearing it first
        // keeps rows with any status other than "2" from having a click action on the cause area.
        holder.causeLayout.setOnClickListener(null);
        // "3" and "8" get theme_color_8, "2" gets theme_color_12 with a visible cause icon, and
        // any other code gets theme_color_3. For example, status "2" shows the cause text and
        // icon, and a tap on the cause area calls onCause. The icon is hidden with INVISIBLE,
        // which keeps its space.
        if (item.getStatus().equals("3") || item.getStatus().equals("8")) {
            holder.stateText.setTextColor(context.getResources().getColor(R.color.theme_color_8));
            holder.causeImage.setVisibility(View.INVISIBLE);
        } else if (item.getStatus().equals("2")) {
            holder.causeText.setText(item.getCause());
            holder.stateText.setTextColor(context.getResources().getColor(R.color.theme_color_12));
            holder.causeImage.setVisibility(View.VISIBLE);

            holder.causeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    causeListener.onCause(v, position, holder.stateText, holder.parentView, item);
                }
            });

        } else {
            holder.stateText.setTextColor(context.getResources().getColor(R.color.theme_color_3));
            holder.causeImage.setVisibility(View.INVISIBLE);
        }

        // The same prefixed poster URL feeds both images: picImage2 loads it plainly with
        // face_default_liebiao as placeholder, while picImage goes through Glide with
        // ImageTransform applied.
        ImageLoader.loadUrlWithPlaceholder(context,
                ApiConfig.emptyDefault + item.getPosterImage(), R.drawable.face_default_liebiao, holder.picImage2);

        Glide.with(context).load(ApiConfig.emptyDefault+item.getPosterImage()).bitmapTransform(new ImageTransform(context)).into(holder.picImage);

        holder.contentText.setText(item.getTitle());
        holder.seeText.setText(item.getHits());
        holder.joinText.setText(item.getJoin());
        holder.timeText.setText(item.getDate());

        // Handlers capture this bind's final position and item and are replaced on each bind, so a
        // reused row never reports an older item.
        holder.shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareListener.onShare(v, position, item);
            }
        });

        holder.manageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageListener.onManage(v, position, holder.stateText, holder.manageText, holder.shareText, item);
            }
        });

        if (item.getStatus().equals("8")) {
            holder.shareText.setVisibility(View.GONE);
        } else {
            holder.shareText.setVisibility(View.VISIBLE);
        }


        // Status "1" gets the edit label with share hidden. Any other status shows the manage
        // label, and share unless the status is "8".
        if (item.getStatus().equals("1")) {
            holder.shareText.setVisibility(View.GONE);
            holder.manageText.setText("编辑");
        } else {
            holder.shareText.setVisibility(item.getStatus().equals("8") ? View.GONE : View.VISIBLE);
            holder.shareText.setText("分享");
            holder.manageText.setText("管理");
        }

        // The item click comes only from the poster image.
        holder.picImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(v, position, item);
            }
        });
    }

    /**
     * Takes effect for rows that are already on screen, since the handlers read the field on each
     * click.
     */
    public void setShareListener(ShareListener listener) {
        this.shareListener = listener;
    }

    public void setManageListener(ManageListener listener) {
        this.manageListener = listener;
    }

    public void setCauseListener(CauseListener listener) {
        this.causeListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }


    @Override
    protected void onBindViewHolder(BaseRecyclerAdapter.ViewHolder holder, int position, Object item) {
        bindItem((ViewHolder) holder, position, (SignUpBean.PromotionListBean) item);
    }

    @Override
    protected int getLayoutId() {
        // This adapter inflates the same row layout as the marketing list, so the ViewHolder looks
        // up the same view ids.
        return R.layout.my_marketing_listview_item;
    }

    @Override
    protected BaseRecyclerAdapter.ViewHolder onCreateViewHolder(BaseViewHolder viewHolder) {
        return createViewHolder(viewHolder);
    }
}
