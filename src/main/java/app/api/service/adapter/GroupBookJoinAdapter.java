/*
 * Reuses the sign-up list binding for group-buy participants and adds a count line above the first
 * row, worded by the current status filter.
 */
package app.api.service.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.api.service.entity.SignUpDataBean;

import com.belnevex.pro.hudongba.R;

/**
 * 拼团数据：参与人列表，第一行上方显示本次筛选的人数统计
 */
public class GroupBookJoinAdapter extends SignUpListAdapter {

    /**
     * Starts at "-1", the all-participants filter.
     */
    private String status = "-1";

    public GroupBookJoinAdapter(Context context) {
        super(context);
    }

    /**
     * 当前筛选的状态：-1全部，1待支付，2待成团，3待核销，4已核销
     */
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.group_book_join_item;
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int position, Object item) {
        // The parent binding runs first, and this method only adds the count line.
        super.onBindViewHolder(holder, position, item);
        SignUpDataBean.JoinListBean bean = (SignUpDataBean.JoinListBean) item;
        TextView countText = holder.itemView.findViewById(R.id.text_group_count);
        // Only the first row shows counts, and only when totalCounts is present; recycled rows
        // hide the line again.
        if (position != 0 || bean.totalCounts == null) {
            countText.setVisibility(View.GONE);
            return;
        }
        countText.setVisibility(View.VISIBLE);
        if ("1".equals(status)) {
            countText.setText(bean.noPayCounts + "人待支付");
        } else if ("2".equals(status)) {
            countText.setText(bean.noFinishCounts + "人待成团");
        } else if ("-1".equals(status)) {
            countText.setText("共" + bean.totalCounts + "人参与，" + bean.noPayCounts + "人待支付，" + bean.noFinishCounts + "人待成团");
        } else {
            // Statuses 3, 4 and any other value show only the total, e.g. "共12人" when totalCounts
            // is 12.
            countText.setText("共" + bean.totalCounts + "人");
        }
    }
}
