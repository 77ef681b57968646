/*
 * Shows one row per join entry, with an avatar and up to three submitted values. onBindViewHolder
 * casts the item to JoinListBean and hands it, with the holder from createHolder, to bindJoin. The
 * first value fills the name, the second fills the phone, and a third turns on the write-off line.
 */
package app.api.service.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.entity.H5DataBean;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.base.BaseViewHolder;
import com.belnevex.pro.hudongba.view.image.ImageLoader;

/**
 * Describe:JoinBean adapter，提交报名数据
 */

public class H5JoinAdapter extends BaseRecyclerAdapter {

	public H5JoinAdapter(Context context) {
		super(context);
	}

	protected JoinHolder createHolder(BaseViewHolder baseHolder) {
		return new JoinHolder(baseHolder);
	}

	protected void bindJoin(JoinHolder holder, int position, H5DataBean.JoinListBean bean) {
		// The value list needs at least one entry, because every branch reads index 0. Each branch
		// also sets the phone and write-off views, so a row bound earlier to a longer list keeps
		// none of its values. For example, a one-value entry clears the phone and hides the
		// write-off line.
		if (bean.getJoinValueList().size() == 1) {
			holder.nameView.setText(bean.getJoinValueList().get(0));
			holder.phoneView.setText("");
			holder.writeOffView.setVisibility(View.GONE);
		} else if (bean.getJoinValueList().size() == 2) {
			holder.nameView.setText(bean.getJoinValueList().get(0));
			holder.phoneView.setText(bean.getJoinValueList().get(1));
			holder.writeOffView.setVisibility(View.GONE);
		} else {
			holder.nameView.setText(bean.getJoinValueList().get(0));
			holder.phoneView.setText(bean.getJoinValueList().get(1));
			// Values past the third are not shown.
			holder.writeOffView.setText(bean.getJoinValueList().get(2));
			holder.writeOffView.setVisibility(View.VISIBLE);
		}
		ImageLoader.loadUrlWithPlaceholder(context,ApiConfig.emptyDefault +
				bean.getUserHead(), R.drawable.face_default_ad, holder.avatarView);
	}

	@Override
	protected void onBindViewHolder(ViewHolder holder, int position, Object obj) {
		bindJoin((JoinHolder) holder, position, (H5DataBean.JoinListBean) obj);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.h5_listview_item;
	}

	@Override
	protected ViewHolder onCreateViewHolder(BaseViewHolder baseHolder) {
		return createHolder(baseHolder);
	}

	public class JoinHolder extends ViewHolder {

		TextView nameView;
		TextView phoneView;
		TextView writeOffView;
		ImageView avatarView;

		public JoinHolder(BaseViewHolder baseHolder) {
			super(baseHolder);
			nameView = baseHolder.getView(R.id.text_name);
			phoneView = baseHolder.getView(R.id.text_phone_num);
			writeOffView = baseHolder.getView(R.id.text_write_off);
			avatarView = baseHolder.getView(R.id.image_pic);
		}
	}
}
