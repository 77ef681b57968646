/*
 * Shows editable form entries as rows, each with a name, a required checkbox and a delete icon.
 * The checkbox writes straight back into the EditFormBean it shows, so getItems returns the list
 * with the user's choices already applied. addItem and removeItem change that same list in place
 * and call notifyDataSetChanged so the rows redraw. The delete icon will not remove the last
 * remaining entry.
 */
package app.api.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.service.entity.EditFormBean;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.utils.ToastUtils;

import java.util.List;

/**
 * 表单编辑adapter
 */
public class EditFormAdapter extends BaseAdapter {

    /**
     * Owned by the caller and changed in place by addItem, removeItem and checkbox clicks.
     */
    private List<EditFormBean> items;
    private Context context;

    public EditFormAdapter(List<EditFormBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public List<EditFormBean> getItems() {
        return items;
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
        EditFormHolder holder = null;
        if (convertView == null) {
            holder = new EditFormHolder();
            convertView = View.inflate(context, R.layout.add_edit_form_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.option_del);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_join_option);
            convertView.setTag(holder);
        } else {
            holder = (EditFormHolder) convertView.getTag();
        }
        // An isNull of 1 shows as checked and any other value as unchecked; both branches are
        // needed because a recycled row keeps its previous check state.
        if (items.get(position).getIsNull() == 1) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // A final copy is needed for the anonymous listener; the listener is set again on every
        // bind, so a recycled row writes to the bean at its current position.
        final EditFormHolder checkHolder = holder;
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkHolder.checkBox.isChecked()) {
                    items.get(position).setIsNull(1);
                } else {
                    items.get(position).setIsNull(0);
                }
            }
        });
        holder.nameText.setText(items.get(position).getName());
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With one entry left, the click only shows a toast asking the user to keep at
                // least one form item, so this button never empties the list.
                if (items.size() > 1) {
                    removeItem(position);
                } else {
                    ToastUtils.showToast(context, "至少保留一个表单项");
                }
            }
        });
        return convertView;
    }


    /**
     * 添加信息
     */
    public void addItem(int type, String name, String inputType, List<EditFormBean.InputDataBean>
            inputData) {


        // The type argument becomes the isNull flag and inputType becomes the bean's type, so
        // passing 1 adds a row whose checkbox starts checked.
        EditFormBean bean = new EditFormBean();
        bean.setIsNull(type);
        bean.setName(name);
        bean.setType(inputType);
        bean.setInputData(inputData);
        items.add(bean);
        notifyDataSetChanged();
    }

    /**
     * 删除item
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    static class EditFormHolder {
        TextView nameText;
        ImageView deleteButton;
        CheckBox checkBox;
    }
}
