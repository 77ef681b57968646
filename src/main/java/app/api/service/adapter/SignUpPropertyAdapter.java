/*
 * Shows the names of sign-up properties in a list, one text row each. Rows are reused through a
 * holder kept in the view's tag.
 */
package app.api.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.api.service.entity.DefineSignUpBean;

import com.belnevex.pro.hudongba.R;

import java.util.List;

public class SignUpPropertyAdapter extends BaseAdapter {

	private Context context;
	private List<DefineSignUpBean.PropertyListBean> properties;

	/**
	 * Refills the list given to the constructor in place, then redraws, so the caller's list
	 * changes too. That list must not be null.
	 */
	public void replaceProperties(List<DefineSignUpBean.PropertyListBean> properties) {
		this.properties.clear();
		this.properties.addAll(properties);
		notifyDataSetChanged();
	}

	public SignUpPropertyAdapter(Context context, List<DefineSignUpBean.PropertyListBean> properties) {
		this.context = context;
		this.properties = properties;
	}

	@Override
	public int getCount() {
		return properties == null ? 0 : properties.size();
	}

	@Override
	public Object getItem(int position) {
		return properties.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PropertyHolder holder;
		// A new view gets its holder stored as its tag. A recycled view returns that holder, so
		// findViewById runs once per view.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.define_sign_up_item, null);
			holder = new PropertyHolder();
			holder.nameView = convertView.findViewById(R.id.template_type);
			convertView.setTag(holder);
		} else {
			holder = (PropertyHolder) convertView.getTag();
		}
		holder.nameView.setText(properties.get(position).getName());
		return convertView;
	}

	public static class PropertyHolder {
		TextView nameView;
	}
}
