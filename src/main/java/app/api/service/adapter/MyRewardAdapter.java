/*
 * Shows a list of user rewards from MyRewardDataBean.UserRewardsBean in rows of the my_reward_item
 * layout. BaseRecyclerAdapter creates RewardViewHolder through onCreateViewHolder and binds
 * through onBindViewHolder. That method casts and calls bindItem, which fills in the name, the
 * avatar and the coin count.
 */
package app.api.service.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.entity.MyRewardDataBean;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.base.BaseViewHolder;
import com.belnevex.pro.hudongba.view.image.ImageLoader;

public class MyRewardAdapter extends BaseRecyclerAdapter {


    /**
     * Keeps the three views of a reward row so that binding needs no lookups.
     */
    public class RewardViewHolder extends BaseRecyclerAdapter.ViewHolder {
        ImageView picImage;
        TextView nameText;
        TextView rewardNumText;

        public RewardViewHolder(BaseViewHolder baseViewHolder) {
            super(baseViewHolder);
            nameText = baseViewHolder.getView(R.id.text_name);
            rewardNumText = baseViewHolder.getView(R.id.reward_num);
            picImage = baseViewHolder.getView(R.id.image_pic);
        }
    }

    public MyRewardAdapter(Context context) {
        super(context);
    }

    protected RewardViewHolder createViewHolder(BaseViewHolder baseViewHolder) {
        return new RewardViewHolder(baseViewHolder);
    }

    protected void bindItem(final RewardViewHolder holder, final int position, final MyRewardDataBean.UserRewardsBean item) {
        holder.nameText.setText(item.getName());
        // The head image path is prefixed with ApiConfig.emptyDefault. face_default_ad is shown
        // until the load finishes.
        ImageLoader.loadUrlWithPlaceholder(context,
                ApiConfig.emptyDefault + item.getHead(), R.drawable.face_default_ad, holder.picImage);
        // The coin count is prefixed with an asterisk; a coin value of 12 shows as "*12".
        holder.rewardNumText.setText("*" + item.getCoin());
    }

    @Override
    protected void onBindViewHolder(BaseRecyclerAdapter.ViewHolder holder, int position, Object item) {
        bindItem((RewardViewHolder) holder, position, (MyRewardDataBean.UserRewardsBean) item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_reward_item;
    }

    @Override
    protected BaseRecyclerAdapter.ViewHolder onCreateViewHolder(BaseViewHolder viewHolder) {
        return createViewHolder(viewHolder);
    }
}
