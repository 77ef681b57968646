/*
 * Displays an array of template type names as single-text rows. Recycled rows are reused through a
 * view holder, and each item's id is its position.
 */
package app.api.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnevex.pro.hudongba.R;

public class TemplateTypeAdapter extends BaseAdapter{
	
	private Context context;
	private String[] array;
	
	public TemplateTypeAdapter(Context context, String[] array){
		this.context=context;
		this.array=array;
	}
	
	@Override
	public int getCount() {
		// The row count is the array length, so the array must not be null.
		return array.length;
	}

	@Override
	public Object getItem(int position) {
		return array[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TemplateTypeViewHolder holder;
		if(convertView==null){
			// A holder is made only for a newly inflated row and stored as its tag, and reused
			// rows read it back.
			convertView=View.inflate(context, R.layout.layout_join_pop_item, null);
			holder=new TemplateTypeViewHolder();
			holder.typeText=(TextView) convertView.findViewById(R.id.template_type);
			convertView.setTag(holder);
		}else{
			holder=(TemplateTypeViewHolder) convertView.getTag();
		}
		
		// Each bind overwrites the text, so a recycled row never keeps its previous name.
		holder.typeText.setText(array[position]);
		
		return convertView;
	}

	public static class TemplateTypeViewHolder{
		TextView typeText;
	}
}
