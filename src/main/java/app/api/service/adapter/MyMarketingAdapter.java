/*
 * Binds LuckDrawBean.PromotionListBean entries to rows of the my_marketing_listview_item layout in
 * a recycler list built on BaseRecyclerAdapter. The base class takes the layout from getLayoutId
 * and gets a ViewHolder, which caches the row's child views, through onCreateViewHolder. It then
 * calls onBindViewHolder, which casts the holder and item and forwards them to bindItem. bindItem
 * colours the status text, sets labels and visibility from the status code, loads the poster into
 * two images and installs four click handlers. Each handler calls one of the four listener fields,
 * so the matching setter has to run before the user taps that view.
 */
package app.api.service.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.entity.LuckDrawBean;

import com.bumptech.glide.Glide;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.base.BaseViewHolder;
import com.belnevex.pro.hudongba.view.ImageTransform;
import com.belnevex.pro.hudongba.view.image.ImageLoader;

public class MyMarketingAdapter extends BaseRecyclerAdapter {

    /**
     * Installed through the setters below. The click handlers built in bindItem read these fields
     * when a click happens, not when the row is bound, so a listener set after binding still takes
     * effect.
     */
    private ShareListener shareListener;
    private ManageListener manageListener;
    private CauseListener causeListener;
    private ItemClickListener itemClickListener;

    boolean enabled = false;


    public interface ShareListener {
        void onShare(View view, int position, LuckDrawBean.PromotionListBean eaBean);
    }

    /**
     * The row's state, manage and share TextViews are passed along with the bean, which lets the
     * listener change those labels in place without rebinding.
     */
    public interface ManageListener {
        void onManage(View view, int position, TextView stateText, TextView manageText,
                      TextView shareText, LuckDrawBean.PromotionListBean eaBean);
    }

    /**
     * Reached only from rows whose status is "2", because only that branch of bindItem attaches a
     * handler to the cause area. It also gets the state text and the row's root layout.
     */
    public interface CauseListener {
        void onCause(View view, int position, TextView stateText, LinearLayout parentView, LuckDrawBean.PromotionListBean eaBean);
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position, LuckDrawBean.PromotionListBean eaBean);
    }

    /**
     * Looks up each child view once when a row is inflated, so rebinding a recycled row needs no
     * further lookups.
     */
    public class ViewHolder extends BaseRecyclerAdapter.ViewHolder {
        ImageView picImage, picImage2, causeImage;
        TextView manageText, contentText, shareText, stateText, timeText, seeText, joinText, causeText;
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

    public MyMarketingAdapter(Context context) {
        super(context);
    }

    protected ViewHolder createViewHolder(BaseViewHolder baseViewHolder) {
        return new ViewHolder(baseViewHolder);
    }

    /**
     * Runs on every bind of a possibly recycled row, so anything that depends on the item is set
     * again here rather than once in the holder.
     */
    protected void bindItem(final ViewHolder holder, final int position, final LuckDrawBean.PromotionListBean item) {

        holder.stateText.setText(item.getStatusText());
        // Clears any cause handler left over from an earlier binding of this recycled row. Only
        // the status "2" branch installs a new one, so rows with any other status end up with no
        // click action on the cause area.
        holder.causeLayout.setOnClickListener(null);
        // Status picks the colour. "3" and "8" use theme_color_8, "2" uses theme_color_12 and
        // shows the cause icon, and anything else uses theme_color_3. For example, status "5"
        // lands in the last branch with the icon hidden. INVISIBLE rather than GONE keeps the
        // icon's space in the layout.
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
            holder.causeImage.setVisibility(View.INVISIBLE);
            holder.stateText.setTextColor(context.getResources().getColor(R.color.theme_color_3));
        }

        // Both images get the same poster URL, prefixed with ApiConfig.emptyDefault. picImage2
        // gets the plain picture with a placeholder while loading. picImage gets it through Glide
        // with ImageTransform applied to the bitmap.
        ImageLoader.loadUrlWithPlaceholder(context,
                ApiConfig.emptyDefault + item.getPosterImage(), R.drawable.face_default_liebiao, holder.picImage2);

        Glide.with(context).load(ApiConfig.emptyDefault + item.getPosterImage()).bitmapTransform(new ImageTransform(context)).into(holder.picImage);

        holder.contentText.setText(item.getTitle());
        holder.seeText.setText(item.getHits());
        holder.joinText.setText(item.getJoin());
        holder.timeText.setText(item.getDate());

        // position and item are the final values captured from this bind. A new handler is set on
        // every bind, so a recycled row always reports the item it currently shows.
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


        // Status "1" shows an edit label and hides share. Every other status gets share and manage
        // labels, except that status "8" keeps share hidden.
        if (item.getStatus().equals("1")) {
            holder.shareText.setVisibility(View.GONE);
            holder.manageText.setText("编辑");
        } else {
            holder.shareText.setVisibility(item.getStatus().equals("8") ? View.GONE : View.VISIBLE);
            holder.shareText.setText("分享");
            holder.manageText.setText("管理");
        }

        // Only the poster image is wired as the item click, not the whole row.
        holder.picImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(v, position, item);
            }
        });
    }

    /**
     * Replacing a listener also affects rows that are already bound, because their handlers read
     * the field at click time.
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


    /**
     * The casts assume the adapter's data holds only LuckDrawBean.PromotionListBean items and that
     * the holder came from onCreateViewHolder below; anything else throws ClassCastException.
     */
    @Override
    protected void onBindViewHolder(BaseRecyclerAdapter.ViewHolder holder, int position, Object item) {
        bindItem((ViewHolder) holder, position, (LuckDrawBean.PromotionListBean) item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_marketing_listview_item;
    }

    @Override
    protected BaseRecyclerAdapter.ViewHolder onCreateViewHolder(BaseViewHolder viewHolder) {
        return createViewHolder(viewHolder);
    }
}
