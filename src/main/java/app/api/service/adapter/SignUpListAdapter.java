/*
 * Binds sign-up entries (SignUpDataBean.JoinListBean) to recycler rows through
 * BaseRecyclerAdapter's hooks. Each row shows the name, mobile number, status text and avatar. The
 * colour of the status text is chosen from the redemption flag getIsVerify and the reward state
 * getRewardState.
 */
package app.api.service.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.entity.SignUpDataBean;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.base.BaseViewHolder;
import com.belnevex.pro.hudongba.view.image.ImageLoader;

//报名列表
public class SignUpListAdapter extends BaseRecyclerAdapter {


    public SignUpListAdapter(Context context) {
        super(context);

    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int position, Object item) {
        bindItem((SignUpListHolder) holder, position, (SignUpDataBean.JoinListBean) item);
    }

    @Override
    protected ViewHolder onCreateViewHolder(BaseViewHolder holder) {
        return createHolder(holder);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.signup_listview_item;
    }

    protected SignUpListHolder createHolder(BaseViewHolder holder) {
        return new SignUpListHolder(holder);
    }

    /**
     * Every branch below sets a colour, so a recycled row never keeps the previous entry's status
     * colour.
     */
    protected void bindItem(SignUpListHolder holder, int position, SignUpDataBean.JoinListBean item) {

            holder.nameText.setText(item.getName());//人名
            holder.phoneText.setText(item.getMobile());//手机号
            holder.statusText.setText(item.getStatusText());//核销情况
            // The avatar path is appended to ApiConfig.emptyDefault, and a placeholder drawable is
            // passed for the load.
            ImageLoader.loadUrlWithPlaceholder(context, ApiConfig.emptyDefault + item.getUserHead(), R.drawable.face_default_ad, holder.avatar);//报名人头像
        // A reward state of "1" gives theme_color_3, and any other non-null reward state gives
        // theme_color_8. With no reward state, the colour is theme_color_3 when isVerify is "0"
        // and theme_color_8 otherwise. For example, isVerify "1" with rewardState "2" shows
        // theme_color_8.
        if (item.getIsVerify().equals("0")) {//没有核销
            // Checking for null first keeps equals from being called on a missing reward state.
            if (item.getRewardState() == null) {//没有中奖信息
                holder.statusText.setTextColor(context.getResources().getColor(R.color.theme_color_3));
            } else {//有中奖信息
                if (item.getRewardState().equals("1")) {
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.theme_color_3));
                } else {
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.theme_color_8));
                }
            }

        } else {//已核销

            if (item.getRewardState() != null) {//有中奖信息
                if (item.getRewardState().equals("1")) {
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.theme_color_3));
                } else {
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.theme_color_8));
                }
            } else {//没有中奖信息
                holder.statusText.setTextColor(context.getResources().getColor(R.color.theme_color_8));
            }
        }
    }


    public class SignUpListHolder extends ViewHolder {
        TextView nameText;
        TextView phoneText;
        TextView statusText;
        ImageView avatar;

        public SignUpListHolder(BaseViewHolder holder) {
            super(holder);
            nameText = holder.getView(R.id.text_name);//人名
            phoneText = holder.getView(R.id.text_phone_num);//手机号
            statusText = holder.getView(R.id.text_write_off);//核销情况
            avatar = holder.getView(R.id.image_pic);//报名人头像


        }
    }
}
