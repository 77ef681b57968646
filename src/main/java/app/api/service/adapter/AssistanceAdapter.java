/*
 * Binds one help entry per row: a poster, a title, a coloured progress line and an avatar strip
 * sized by the number of helpers needed. onBindViewHolder casts the item to TemplateHelpListBean
 * and passes it to bindHelpItem with the holder built by createHolder. State "0" means the entry
 * is in progress: the row says how many more helpers are needed, and its action button forwards to
 * the listener set with setListener. Any other state marks the entry as done and disables the
 * button. The avatar strip is rebuilt on every bind.
 */
package app.api.service.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.entity.InviteFriendsDataBean;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.base.BaseViewHolder;
import com.belnevex.pro.hudongba.view.image.ImageLoader;

import java.util.List;

/**
 * Describe:我的助力适配器
 */
public class AssistanceAdapter extends BaseRecyclerAdapter {
    private Context context;
    private OnHelpClickListener listener;

    public AssistanceAdapter(Context context) {
        super(context);
        this.context = context;
    }

    protected AssistanceHolder createHolder(BaseViewHolder baseHolder) {
        return new AssistanceHolder(baseHolder);
    }

    protected void bindHelpItem(AssistanceHolder holder, final int position, final InviteFriendsDataBean.TemplateHelpListBean helpBean) {
        try {

            ImageLoader.loadUrlWithPlaceholder(context,
                    (ApiConfig.emptyDefault + helpBean.getPosterImage()), R.drawable.face_default_ad, holder.headImage);
            holder.titleView.setText(helpBean.getTitle());
            // Helpers still missing, parsed from the bean's string counts. For example, needNum
            // "5" and helpNum "2" give 3. A non-numeric count throws and lands in the catch below.
            int differ = Integer.valueOf(helpBean.getNeedNum()) - Integer.valueOf(helpBean.getHelpNum());

            String content;
            if (helpBean.getState().equals("0")) {
                // Html.fromHtml below turns the font tags into orange spans around the two counts.
                content = "已有<font color='#FF6C00'>" + helpBean.getHelpNum() + "</font>人助力，还差<font color='#FF6C00'>" + differ + "</font>人可免费使用模板";
                holder.stateView.setText("进行中");
                holder.stateView.setTextColor(context.getResources().getColor(R.color.theme_color_3));
                holder.actionView.setText("马上分享");
                holder.actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onHelpClick(v, position, helpBean);
                    }
                });

            } else {
                content = "已有<font color='#FF6C00'>" + helpBean.getHelpNum() + "</font>人助力，可免费使用";
                holder.stateView.setText("已完成");
                holder.stateView.setTextColor(context.getResources().getColor(R.color.theme_color_8));
                holder.actionView.setText("马上使用");
                // The listener is cleared so a row last bound to an in-progress entry does not
                // keep its share handler.
                holder.actionView.setOnClickListener(null);
                holder.actionView.setClickable(false);
            }

            holder.contentView.setText(Html.fromHtml(content));

            List<InviteFriendsDataBean.TemplateHelpListBean.UserHelpListBean> userHelpList = helpBean.getUserHelpList();

            // Emptied first so that rebinding does not add a second strip of avatars after the
            // first.
            if (holder.helpContainer.getChildCount() != 0) {
                holder.helpContainer.removeAllViews();
            }
            holder.helpContainer.setTag(helpBean);

            // Pads the helper list with blank entries up to needNum. With 2 helpers and needNum 5,
            // it adds 3. The size check stops padding once the list is full, and a differ of zero
            // or less adds nothing. Padding goes into the list returned by getUserHelpList.
            for (int i = 0; i < differ; i++) {
                InviteFriendsDataBean.TemplateHelpListBean.UserHelpListBean userBean = new InviteFriendsDataBean.TemplateHelpListBean.UserHelpListBean();
                userBean.setHead("");
                userBean.setName("");
                if (userHelpList.size() < Integer.valueOf(helpBean.getNeedNum())) {
                    userHelpList.add(userBean);
                }

            }

            // Inflates one avatar view per needed helper. Each slot that has a list entry loads
            // that helper's head, with invite_6 as the placeholder. A slot without an entry is
            // left as inflated.
            for (int i = 0; i < Integer.valueOf(helpBean.getNeedNum()); i++) {
                View addView = View.inflate(context, R.layout.add_image2_item, null);
                ImageView iv = addView.findViewById(R.id.invite_head);
                if (userHelpList.size() > i) {
                    int resourceId;
                    resourceId = R.drawable.invite_6;
                    ImageLoader.loadUrlWithPlaceholder(context,
                            ApiConfig.emptyDefault + userHelpList.get(i).getHead(), resourceId, iv);

                }
                holder.helpContainer.addView(addView);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int position, Object obj) {
        bindHelpItem((AssistanceHolder) holder, position, (InviteFriendsDataBean.TemplateHelpListBean) obj);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.my_assistance_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(BaseViewHolder baseHolder) {
        return createHolder(baseHolder);
    }

    public interface OnHelpClickListener {
        void onHelpClick(View v, int position, InviteFriendsDataBean.TemplateHelpListBean helpBean);
    }

    public void setListener(OnHelpClickListener listener) {
        this.listener = listener;
    }

    public class AssistanceHolder extends ViewHolder {

        ImageView headImage;
        TextView titleView;
        TextView contentView;
        TextView stateView;
        TextView actionView;
        LinearLayout helpContainer;


        public AssistanceHolder(BaseViewHolder baseHolder) {
            super(baseHolder);
            headImage = baseHolder.getView(R.id.image_pic);
            titleView = baseHolder.getView(R.id.title);
            contentView = baseHolder.getView(R.id.content);
            stateView = baseHolder.getView(R.id.state);
            actionView = baseHolder.getView(R.id.text_manage);
            helpContainer = baseHolder.getView(R.id.linearLayout_images);


        }
    }
}
