/*
 * Renders notices as expandable rows of the notice_list_item layout. BaseRecyclerAdapter creates
 * the ViewHolder and routes each bind through onBindViewHolder to bindItem. bindItem shows time,
 * title and content, shows a red dot for unread notices, and expands or collapses the body from
 * the entity's isOpen flag. A tap on the details label goes to the DetailClickListener, which has
 * to be set through setClickListener beforehand.
 */
package app.api.service.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.api.service.entity.NoticeListEntity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.base.BaseViewHolder;
import com.belnevex.pro.hudongba.utils.CommonUtils;

public class NoticeListAdapter extends BaseRecyclerAdapter {

    private DetailClickListener clickListener;


    /**
     * The content and details TextViews of the tapped row are handed over, letting the listener
     * act on that row's views directly.
     */
    public interface DetailClickListener {
        void onDetailClick(View view, int position, TextView contentText, TextView detailsText);

    }

    /**
     * Holds the row's text views, the unread dot and the divider shown only while a notice is
     * expanded.
     */
    public class ViewHolder extends BaseRecyclerAdapter.ViewHolder {
        TextView timeText, titleText, redDot, contentText, detailsText;
        View divider;

        public ViewHolder(BaseViewHolder baseViewHolder) {
            super(baseViewHolder);
            timeText = baseViewHolder.getView(R.id.party_time);
            titleText = baseViewHolder.getView(R.id.party_title);
            redDot = baseViewHolder.getView(R.id.party_notice_red);
            contentText = baseViewHolder.getView(R.id.party_content);
            detailsText = baseViewHolder.getView(R.id.check_details);
            divider = baseViewHolder.getView(R.id.division_view);
        }
    }

    public NoticeListAdapter(Context context) {
        super(context);
    }

    protected ViewHolder createViewHolder(BaseViewHolder baseViewHolder) {
        return new ViewHolder(baseViewHolder);
    }

    protected void bindItem(final ViewHolder holder, final int position, final NoticeListEntity entity) {

        holder.timeText.setText(entity.createDate);
        holder.titleText.setText(entity.title);
        holder.contentText.setText(entity.content);

        // Only an isRead value of exactly "0" counts as unread and shows the dot; any other value
        // hides it with GONE.
        if (entity.isRead.equals("0")) {
            holder.redDot.setVisibility(View.VISIBLE);
        } else {
            holder.redDot.setVisibility(View.GONE);
        }
        holder.detailsText.setText(entity.linkText);

        // With isOpen "1", the content and divider show. The details label shows only if linkUrl
        // is not blank, so a notice with an empty linkUrl expands without a link. Any other isOpen
        // value collapses all three views.
        if (entity.isOpen.equals("1")) {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);

            if (CommonUtils.isNotBlank(entity.linkUrl)) {
                holder.detailsText.setVisibility(View.VISIBLE);
            } else {
                holder.detailsText.setVisibility(View.GONE);
            }

        } else {
            holder.divider.setVisibility(View.GONE);
            holder.contentText.setVisibility(View.GONE);
            holder.detailsText.setVisibility(View.GONE);
        }

        // The handler is attached on every bind, even while the details label is hidden, and it
        // captures this bind's position.
        holder.detailsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onDetailClick(v, position, holder.contentText, holder.detailsText);
            }
        });
    }


    public void setClickListener(DetailClickListener listener) {
        this.clickListener = listener;
    }


    @Override
    protected void onBindViewHolder(BaseRecyclerAdapter.ViewHolder holder, int position, Object item) {
        bindItem((ViewHolder) holder, position, (NoticeListEntity) item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.notice_list_item;
    }

    @Override
    protected BaseRecyclerAdapter.ViewHolder onCreateViewHolder(BaseViewHolder viewHolder) {
        return createViewHolder(viewHolder);
    }
}
