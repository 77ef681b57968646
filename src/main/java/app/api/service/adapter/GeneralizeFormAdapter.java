/*
 * Shows each participant as a row with name and mobile number, through the base recycler adapter's
 * layout, holder and bind hooks.
 */
package app.api.service.adapter;

import android.content.Context;
import android.widget.TextView;

import app.api.service.entity.GeneralizeFormDataEnity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.base.BaseViewHolder;

/**
 * 推广数据：参与人列表
 */
public class GeneralizeFormAdapter extends BaseRecyclerAdapter<GeneralizeFormDataEnity> {

    public GeneralizeFormAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        // The base class inflates this layout for each row, and it must hold tv_generalize_name
        // and tv_generalize_mobile.
        return R.layout.item_generalize_form;
    }

    @Override
    protected ViewHolder onCreateViewHolder(BaseViewHolder holder) {
        return new ViewHolder(holder);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int position, GeneralizeFormDataEnity item) {
        ((TextView) holder.itemView.findViewById(R.id.tv_generalize_name)).setText(item.name);
        ((TextView) holder.itemView.findViewById(R.id.tv_generalize_mobile)).setText(item.mobile);
    }
}
