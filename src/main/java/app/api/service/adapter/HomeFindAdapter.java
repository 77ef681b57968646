/*
 * Binds home-screen discovery entries to recycler rows through BaseRecyclerAdapter's hooks.
 * getLayoutId names the row layout, and onCreateViewHolder wraps each row's BaseViewHolder in a
 * HomeFindHolder. onBindViewHolder casts each item to HomeListEnity and passes it to bindItem.
 * bindItem fills in the title, cover image, template and merchant counts, a sentence with the
 * industry names in colour, and up to three tag chips.
 */
package app.api.service.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.entity.HomeListEnity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.base.BaseViewHolder;
import com.belnevex.pro.hudongba.view.image.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 首页——发现列表适配器
 */
public class HomeFindAdapter extends BaseRecyclerAdapter {
	private Context context;

	public HomeFindAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	@SuppressLint("SetTextI18n")
	protected void onBindViewHolder(ViewHolder holder, int position, Object item) {
		bindItem((HomeFindHolder) holder, position, (HomeListEnity) item);
	}

	@Override
	protected ViewHolder onCreateViewHolder(BaseViewHolder holder) {
		return createHolder(holder);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.home_find_item;
	}

	protected HomeFindHolder createHolder(BaseViewHolder holder) {
		return new HomeFindHolder(holder);
	}

	@SuppressLint("SetTextI18n")
	protected void bindItem(HomeFindHolder holder, int position, HomeListEnity data) {
		holder.nameText.setText(data.name);
		// The image path is appended to ApiConfig.emptyDefault, and a placeholder drawable is
		// passed along with the target view.
		ImageLoader.loadUrlWithPlaceholder(context, ApiConfig.emptyDefault + data.image
			, R.drawable.face_default_ad, holder.coverImage);

		holder.templateCountText.setText("共" + data.templateCount + "个营销玩法模板");
		holder.merchantText.setText(data.usecount + "个商家 正在使用 ");

		// Builds "#A、#B、#C" from the category names: each name gets a leading #, and the 、
		// separator follows every name except the last.
		StringBuffer strCategory = new StringBuffer();
		for (int i = 0; i < data.categorylist.size(); i++) {
			if (i != data.categorylist.size() - 1) {
				strCategory.append("#");
				strCategory.append(data.categorylist.get(i).name);
				strCategory.append("、");
			} else {
				strCategory.append("#");
				strCategory.append(data.categorylist.get(i).name);
			}
		}

		// For categories A and B the text reads 适用#A、#B等2个行业, and the span below covers only the
		// "#A、#B" part.
		String beforeStr = "适用" + strCategory.toString() + "等" + data.categorylist.size() + "个行业";
		SpannableString spannableString = new SpannableString(beforeStr + " ");
		// indexOf finds where the joined category text starts, which is right after the 适用 prefix,
		// so the coloured span lines up with the names.
		int start = beforeStr.indexOf(strCategory.toString());
		ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF6C00"));
		spannableString.setSpan(span, start, start + strCategory.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.tradeText.setText(spannableString);

		// The chips must be cleared first, because a recycled row still holds the chips added for
		// its previous item.
		holder.tagLayout.removeAllViews();
		for (int i = 0; i < data.taglist.size(); i++) {
			// Only indexes 0 to 2 become chips; any further tags are not shown.
			if (i == 3) {
				break;
			}
			View tagView = View.inflate(super.context, R.layout.home_tag_view, null);
			TextView tagText = (TextView) tagView.findViewById(R.id.tag_tv);
			tagText.setText(data.taglist.get(i).name);
			tagText.setAlpha(0.8f);
			holder.tagLayout.addView(tagView);
		}
	}

	public class HomeFindHolder extends ViewHolder {
		TextView nameText;
		RoundedImageView coverImage;
		TextView templateCountText;
		TextView merchantText;
		TextView tradeText;
		TextView employButton;
		LinearLayout tagLayout;

		public HomeFindHolder(BaseViewHolder holder) {
			super(holder);
			nameText = holder.getView(R.id.title);
			templateCountText = holder.getView(R.id.template_count);
			tradeText = holder.getView(R.id.trade_tv);
			merchantText = holder.getView(R.id.merchant);
			employButton = holder.getView(R.id.employ_btn);
			coverImage = holder.getView(R.id.image);
			tagLayout = holder.getView(R.id.tag_layout);
		}
	}
}
