/*
 * Shows each promotion entry as a row holding its url in a text view, through the base recycler
 * adapter's layout, holder and bind hooks.
 */
package app.api.service.adapter;

import android.content.Context;
import android.widget.TextView;

import app.api.service.entity.GeneralizeInfoListEntity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.base.BaseViewHolder;

/**
 * 我的推广：推广的活动链接列表
 */
public class GeneralizeAdapter extends BaseRecyclerAdapter<GeneralizeInfoListEntity> {

    public GeneralizeAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        // The base class inflates this layout for every row, and it must contain
        // tv_generalize_url.
        return R.layout.item_generalize;
    }

    @Override
    protected ViewHolder onCreateViewHolder(BaseViewHolder holder) {
        return new ViewHolder(holder);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int position, GeneralizeInfoListEntity item) {
        ((TextView) holder.itemView.findViewById(R.id.tv_generalize_url)).setText(item.url);
    }
}
