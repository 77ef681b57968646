/*
 * Binds promotion entries into a recycler list. Each row shows the poster, title, view and join
 * counts, date, and a status label whose color, cause panel and buttons depend on the status code.
 * Share, manage, poster and cause clicks are passed to four listeners set through their setters,
 * along with the row position and bean. A listener must be set before a row can trigger it. All
 * click handlers are attached again on each bind so recycled rows report the item they now show.
 */
package app.api.service.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.entity.SignUpBean;

import com.bumptech.glide.Glide;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.base.BaseViewHolder;
import com.belnevex.pro.hudongba.view.ImageTransform;
import com.belnevex.pro.hudongba.view.image.ImageLoader;

/**
 * 推广活动为报名状态列表
 */
public class PromotionListAdapter extends BaseRecyclerAdapter<SignUpBean.PromotionListBean> {


	/**
	 * These four stay null until the matching setter is called.
	 */
	private ShareClickListener shareListener;
	private ManageClickListener manageListener;
	private ImageClickListener imageListener;
	private CauseClickListener causeListener;

	public PromotionListAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.my_h5_listview_item;
	}

	@Override
	protected PromotionViewHolder onCreateViewHolder(BaseViewHolder parent) {
		return createViewHolder(parent);
	}

	@Override
	protected void onBindViewHolder(ViewHolder viewHolder, int position, SignUpBean.PromotionListBean item) {
		bindItem((PromotionViewHolder) viewHolder, position, item);
	}

	public class PromotionViewHolder extends ViewHolder {
		TextView title, shareText, manageText, stateText, timeText, seeText, joinText;
		ImageView imagePic,imagePic2;
		LinearLayout joinLayout, parentLayout, causeLayout;
		ImageView causeImage;
		TextView causeText;

		public PromotionViewHolder(BaseViewHolder view) {
			super(view);
			title = view.getView(R.id.text_content);
			shareText = view.getView(R.id.text_share);
			manageText = view.getView(R.id.text_manage);
			stateText = view.getView(R.id.text_state);
			timeText = view.getView(R.id.text_time);
			seeText = view.getView(R.id.many_people_see);
			joinText = view.getView(R.id.many_people_join);
			imagePic = view.getView(R.id.image_pic);
			imagePic2 = view.getView(R.id.image_pic2);
			joinLayout = view.getView(R.id.linearLayout_join);
			causeImage = view.getView(R.id.cause_image);
			parentLayout = view.getView(R.id.parent_view);
			causeText = view.getView(R.id.dialog_cause);
			causeLayout = view.getView(R.id.ll_cause);
		}
	}

	protected PromotionViewHolder createViewHolder(BaseViewHolder viewHolder) {
		return new PromotionViewHolder(viewHolder);
	}

	protected void bindItem(final PromotionViewHolder holder, final int position, final SignUpBean.PromotionListBean bean) {
		holder.stateText.setText(bean.getStatusText());
		// Statuses "3" and "8" use theme_color_8 and hide the cause icon. Status "2" shows the
		// cause text and opens the cause listener. Any other status uses theme_color_3.
		if (bean.getStatus().equals("3") || bean.getStatus().equals("8")) {
			holder.stateText.setTextColor(context.getResources().getColor(R.color.theme_color_8));
			holder.causeImage.setVisibility(View.INVISIBLE);
			holder.causeLayout.setClickable(false);
		} else {
			if (bean.getStatus().equals("2")) {
				// Only status "2" attaches a cause click handler. It passes the status label and
				// parent layout so the listener can change them.
				holder.causeLayout.setClickable(true);
				holder.causeText.setText(bean.getCause());
				holder.stateText.setTextColor(context.getResources().getColor(R.color.theme_color_12));
				holder.causeImage.setVisibility(View.VISIBLE);
				holder.causeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						causeListener.onClick(v, position, holder.stateText, holder.parentLayout, bean);
					}
				});
			} else {
				holder.causeLayout.setClickable(false);
				holder.stateText.setTextColor(context.getResources().getColor(R.color.theme_color_3));
				holder.causeImage.setVisibility(View.INVISIBLE);
			}
		}
		// Replaces whatever color the branch above chose. The fixed ended label gets theme_color_8
		// and any other text theme_color_3, so the final color follows the status text, not the
		// code.
		if (bean.getStatusText().equals("已结束")) {
			holder.stateText.setTextColor(context.getResources().getColor(R.color.theme_color_8));
		} else {
			holder.stateText.setTextColor(context.getResources().getColor(R.color.theme_color_3));
		}
		// The join row is hidden for every item.
		holder.joinLayout.setVisibility(View.GONE);
		// The same poster URL loads twice: plainly with a placeholder into imagePic2, and through
		// Glide with ImageTransform into imagePic.
		ImageLoader.loadUrlWithPlaceholder(context, ApiConfig.emptyDefault + bean.getPosterImage(), R.drawable.face_default_liebiao, holder.imagePic2);
		Glide.with(context).load(ApiConfig.emptyDefault + bean.getPosterImage()).bitmapTransform(new ImageTransform(context)).into(holder.imagePic);
		holder.title.setText(bean.getTitle());
		holder.seeText.setText(bean.getHits());
		holder.joinText.setText(bean.getJoin());
		holder.timeText.setText(bean.getDate());
		holder.shareText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareListener.onClick(v, position, bean);
			}
		});
		holder.manageText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the three text views so the listener can change their labels or
				// visibility directly.
				manageListener.onClick(v, position, holder.stateText, holder.manageText, holder.shareText, bean);
			}
		});

		// The final check below sets share visibility again for every status. For example, status
		// "1" is shown here but ends hidden.
		if(bean.getStatus().equals("8")) {
			holder.shareText.setVisibility(View.GONE);
		} else {
			holder.shareText.setVisibility(View.VISIBLE);
		}

		// This check runs last. Status "1" hides share and labels manage "编辑". Any other status
		// labels manage "管理" and shows share as "分享", except status "8", which keeps share hidden.
		if (bean.getStatus().equals("1")) {
			holder.shareText.setVisibility(View.GONE);
			holder.manageText.setText("编辑");
		} else {
			holder.shareText.setVisibility(bean.getStatus().equals("8") ? View.GONE : View.VISIBLE);
			holder.shareText.setText("分享");
			holder.manageText.setText("管理");
		}

		// A poster tap reports the row position and bean to the image listener.
		holder.imagePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageListener.onClick(v, position, bean);
			}
		});
	}

	/**
	 * Replaces any earlier share listener, and rows bound afterwards call the new one.
	 */
	public void setShareListener(ShareClickListener shareClickListener) {
		shareListener = shareClickListener;
	}

	/**
	 * Replaces the manage listener used by the manage label on each row.
	 */
	public void setManageListener(ManageClickListener manageClickListener) {
		manageListener = manageClickListener;
	}

	/**
	 * Used only by rows whose status is "2", where the cause panel is clickable.
	 */
	public void setCauseListener(CauseClickListener causeClickListener) {
		causeListener = causeClickListener;
	}

	/**
	 * Replaces the listener called when a row's poster is tapped.
	 */
	public void setImageListener(ImageClickListener imageClickListener) {
		imageListener = imageClickListener;
	}

	/**
	 * Receives the row's status, manage and share labels so it can update the row without a
	 * rebind.
	 */
	public interface ManageClickListener {
		void onClick(View v, int position, TextView statusText, TextView manageText, TextView shareText, SignUpBean.PromotionListBean bean);
	}

	public interface ShareClickListener {
		void onClick(View v, int position, SignUpBean.PromotionListBean bean);
	}

	public interface ImageClickListener {
		void onClick(View v, int position, SignUpBean.PromotionListBean bean);
	}

	/**
	 * Receives the status label and the row's parent layout along with the bean whose cause is
	 * shown.
	 */
	public interface CauseClickListener {
		void onClick(View v, int position, TextView statusText, LinearLayout parentView, SignUpBean.PromotionListBean bean);
	}
}
