/*
 * Shows marketing entries in a ListView, one rounded image per row. getView reuses recycled rows
 * through a view holder stored as the view tag. It loads each entry's image from
 * ApiConfig.emptyDefault joined with the entry's imgUrl, showing a placeholder while the image
 * loads.
 */
package app.api.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.api.config.ApiConfig;
import app.api.service.entity.HomeMarketingListEntity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.view.image.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 活动营销
 */
public class MarketingListAdapter extends BaseAdapter{

	private Context context;
	private List<HomeMarketingListEntity> homeMarketingListEntityList;
	
	public MarketingListAdapter(List<HomeMarketingListEntity> list,Context context){
		this.homeMarketingListEntityList=list;
		this.context=context;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows.
		return homeMarketingListEntityList!=null?homeMarketingListEntityList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return homeMarketingListEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MarketingViewHolder holder;
		if(convertView==null){
			holder=new MarketingViewHolder();
			// The holder is created only when a new row is inflated, and later binds read it back
			// from the tag.
			convertView=LayoutInflater.from(context).inflate(R.layout.home_marketing_list_item, null);
			holder.image=(RoundedImageView) convertView.findViewById(R.id.marketing_iv);
			convertView.setTag(holder);
		}else{
			holder=(MarketingViewHolder) convertView.getTag();
		}
		// The address is plain string concatenation of the base and imgUrl. The face_default_list
		// drawable shows until the load completes.
		ImageLoader.loadUrlWithPlaceholder(context, ApiConfig.emptyDefault + homeMarketingListEntityList.get(position).imgUrl, R.drawable.face_default_list, holder.image);
		return convertView;
	}

	public static class MarketingViewHolder{
		RoundedImageView image;
	}
}
