/*
 * Lists the fields of one sign-up entry as title and value rows. Rows named 手机 (mobile) get a call
 * icon that opens the dialer with the value. Rows whose input type is image show 查看图片附件 (view
 * image attachment) in theme_color_3 instead of the value, and tapping it opens a preview dialog
 * of the stored value. updateData replaces the list contents in place and refreshes the rows.
 */
package app.api.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.service.entity.SignUpDetailBean;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.utils.DialogUtil2;

import java.util.List;

/**
 * 报名详情适配器
 */
public class SignUpDetailAdapter extends BaseAdapter {
    private Context context;
    private List<SignUpDetailBean.JoinValueListBean> items;

    public SignUpDetailAdapter(Context context, List<SignUpDetailBean.JoinValueListBean> items) {
        this.context = context;
        this.items = items;

    }

    //刷新
    public void updateData(List<SignUpDetailBean.JoinValueListBean> result) {
        // The same list object is cleared and refilled, so the list passed to the constructor
        // changes too. result must be a different list, because clear would empty it before addAll
        // runs.
        items.clear();
        items.addAll(result);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SignUpDetailHolder holder = null;
        if (convertView == null) {
            holder = new SignUpDetailHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.sign_up_details_listview_item, parent, false);
            holder.titleText = convertView.findViewById(R.id.title);
            holder.contentText = (TextView) convertView.findViewById(R.id.content);
            holder.callButton = (ImageView) convertView.findViewById(R.id.image_call);
            convertView.setTag(holder);
        } else {
            holder = (SignUpDetailHolder) convertView.getTag();
        }

        holder.titleText.setText(items.get(position).getPropertyName());
        holder.contentText.setText(items.get(position).getPropertyValue());

        // The field name is compared with the literal 手机. The else branch uses INVISIBLE so a
        // recycled row loses the icon while keeping its space.
        if (items.get(position).getPropertyName().equals("手机")) {
            holder.callButton.setVisibility(View.VISIBLE);
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//拨打电话
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // A value of 123 opens the dialer with tel:123. ACTION_DIAL only fills in the
                    // number and leaves placing the call to the user.
                    Uri data = Uri.parse("tel:" + items.get(position).getPropertyValue());
                    intent.setData(data);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.callButton.setVisibility(View.INVISIBLE);
        }
        //图片类型的表单项，点击查看图片
        if (items.get(position).getInputType().equals("image")) {
            holder.contentText.setTextColor(context.getResources().getColor(R.color.theme_color_3));
            holder.contentText.setText("查看图片附件");
            holder.contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil2.showImagePreviewDialog(context, items.get(position).getPropertyValue());

                }
            });


        } else {
            holder.contentText.setTextColor(context.getResources().getColor(R.color.theme_color_1));
            holder.contentText.setOnClickListener(null);

        }
        return convertView;
    }

    public static class SignUpDetailHolder {
        TextView titleText;
        TextView contentText;
        ImageView callButton;
    }
}
