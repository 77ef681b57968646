/*
 * Binds purchased templates (PurchasedTemplateBean.TemplateListBean) to recycler rows through
 * BaseRecyclerAdapter's hooks. getLayoutId names the row layout, onCreateViewHolder wraps the row
 * in a PurchasedTemplateHolder, and onBindViewHolder casts each item and passes it to bindItem.
 * Each row shows a poster image, the number of people using the template, and its title.
 */
package app.api.service.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.entity.PurchasedTemplateBean;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.base.BaseViewHolder;
import com.belnevex.pro.hudongba.view.image.ImageLoader;

public class PurchasedTemplateAdapter extends BaseRecyclerAdapter {


    public PurchasedTemplateAdapter(Context context) {
        super(context);

    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int position, Object item) {
        bindItem((PurchasedTemplateHolder) holder, position, (PurchasedTemplateBean.TemplateListBean) item);
    }

    @Override
    protected ViewHolder onCreateViewHolder(BaseViewHolder holder) {
        return createHolder(holder);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.purchased_template_item;
    }

    protected PurchasedTemplateHolder createHolder(BaseViewHolder holder) {
        return new PurchasedTemplateHolder(holder);
    }

    protected void bindItem(PurchasedTemplateHolder holder, int position, PurchasedTemplateBean.TemplateListBean item) {
        // The poster path is appended to ApiConfig.emptyDefault, and a list-style placeholder
        // drawable is passed for the load.
        ImageLoader.loadUrlWithPlaceholder(context, ApiConfig.emptyDefault + item.getPosterImage(), R.drawable.face_default_liebiao, holder.image);
        // Appending an empty string turns whatever getUse returns into text before it is shown.
        holder.useCount.setText(item.getUse() + "");
        holder.contentText.setText(item.getTitle());
    }

    public class PurchasedTemplateHolder extends ViewHolder {
        ImageView image;
        TextView useLabel;
        TextView useCount;
        TextView contentText;

        public PurchasedTemplateHolder(BaseViewHolder holder) {
            super(holder);
            image = holder.getView(R.id.image_pic);//海报图
            useCount = holder.getView(R.id.many_people_use);//正在使用的人数
            useLabel = holder.getView(R.id.text_use);
            contentText = holder.getView(R.id.text_content);//标题


        }
    }
}
