/*
 * Shows the names of sign-up types, one text row each. It uses the same row layout and the same
 * holder reuse through the view tag as the property list.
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

public class SignUpTypeAdapter extends BaseAdapter {

	private Context context;
	private List<DefineSignUpBean.TypeListBean> types;

	/**
	 * Clears and refills the constructor's list in place, then redraws, so the caller sees the
	 * change. That list must not be null.
	 */
	public void replaceTypes(List<DefineSignUpBean.TypeListBean> types) {
		this.types.clear();
		this.types.addAll(types);
		notifyDataSetChanged();
	}

	public SignUpTypeAdapter(Context context, List<DefineSignUpBean.TypeListBean> types) {
		this.context = context;
		this.types = types;
	}

	@Override
	public int getCount() {
		return types == null ? 0 : types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TypeHolder holder;
		// Only new views are inflated and tagged with a holder. Recycled views reuse the holder
		// they already carry.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.define_sign_up_item, null);
			holder = new TypeHolder();
			holder.nameView = convertView.findViewById(R.id.template_type);
			convertView.setTag(holder);
		} else {
			holder = (TypeHolder) convertView.getTag();
		}
		holder.nameView.setText(types.get(position).getName());
		return convertView;
	}

	public static class TypeHolder {
		TextView nameView;
	}
}
