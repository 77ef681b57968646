/*
 * Lists the fields of a signup form in a ListView and edits the caller's JoinOptionEntity list in
 * place. The first two rows are fixed default fields forced to required. Later rows show a delete
 * button and a required checkbox. addOption and removeOption change the list and then refresh. A
 * checkbox click either goes to the listener set through setOnOptionClickListener or, when none is
 * set, toggles isNull here and refreshes.
 */
package app.api.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.service.entity.JoinOptionEntity;
import app.api.service.entity.OptionListEntity;

import com.belnevex.pro.hudongba.R;

import java.util.List;

/**
 * 表单设计界面
 * 表单选项Adapter
 */
public class JoinOptionAdapter extends BaseAdapter{

	private Context context;
	/**
	 * This is the caller's own list, so additions, removals and isNull changes made here are
	 * visible to the caller.
	 */
	private List<JoinOptionEntity> list;

	public JoinOptionAdapter(List<JoinOptionEntity> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return null!=list?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		JoinOptionViewHolder holder;
		// A new row builds its holder once and stores it as the view tag, and recycled rows fetch
		// it back.
		if(convertView==null){
			holder=new JoinOptionViewHolder();
			convertView=View.inflate(context, R.layout.layout_join_option_form_item, null);
			holder.layoutLeft=(LinearLayout) convertView.findViewById(R.id.layout_left);
			holder.deleteButton=(ImageView) convertView.findViewById(R.id.btn_join_option_del);
			holder.nameText=(TextView) convertView.findViewById(R.id.tv_join_option_name);
			holder.defaultSelectText=(TextView) convertView.findViewById(R.id.default_select);
			holder.checkBox=(CheckBox) convertView.findViewById(R.id.cb_join_option);
			convertView.setTag(holder);
		}else{
			holder=(JoinOptionViewHolder) convertView.getTag();
		}

		holder.nameText.setText(list.get(position).name);
		// Rows 0 and 1 are the default fields. Each bind writes "1" into their isNull, so they
		// stay required whatever the data held.
		if (position<2){
			//默认选项设置
			holder.layoutLeft.setVisibility(View.GONE);
			holder.defaultSelectText.setVisibility(View.VISIBLE);
			holder.checkBox.setVisibility(View.GONE);
			list.get(position).isNull="1";
		}else {
			//自定义选项设置
			holder.layoutLeft.setVisibility(View.VISIBLE);
			holder.defaultSelectText.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.VISIBLE);
			// Only "1" shows as checked, and any other value shows unchecked.
			if(list.get(position).isNull.equals("1")){
				//选中
				holder.checkBox.setChecked(true);
			}else{
				//未选中
				holder.checkBox.setChecked(false);
			}
			// Listeners are set again on every bind so a recycled row acts on the position it now
			// shows.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeOption(position);
				}
			});

			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A registered listener takes over completely, and the adapter then neither
					// changes isNull nor refreshes.
					if (optionClickListener != null) {
						optionClickListener.onOptionClick(v, position);
						return;
					}
					// Flips between "1" and "0". For example, "0" becomes "1", and the refresh
					// then redraws the checkbox as checked.
					if(list.get(position).isNull.equals("1")){
						list.get(position).isNull="0";
					}else{
						list.get(position).isNull="1";
					}
					notifyDataSetChanged();
				}
			});
		}

		return convertView;
	}
	
	/**
	 * 增加option
	 */
	public void addOption(int num, String nullValue, String title, String type){
		// The new entity is appended, so once the two default rows exist it appears as a custom
		// row. num becomes its id and nullValue its required flag.
		JoinOptionEntity optionEntity = new JoinOptionEntity();
		optionEntity.isNull = nullValue;
		optionEntity.name = title;
		optionEntity.id = num;
		//type值，1单选，2图片，其他文本框
		if(type.equals("1")){
			// The single-choice field starts with two preset choices, each built with an empty
			// first argument.
			OptionListEntity optionListEntity = new OptionListEntity("","男");
			optionEntity.optionList.add(optionListEntity);
			optionListEntity = new OptionListEntity("","女");
			optionEntity.optionList.add(optionListEntity);
			optionEntity.inputType = "single_vote";
		}else if(type.equals("2")){
			optionEntity.inputType = "image";
		}else{
			optionEntity.inputType = "text";
		}
		list.add(optionEntity);
		notifyDataSetChanged();
	}
	
	/**
	 * 删除option
	 * @param position
	 */
	public void removeOption(int position){
		// Rows after the removed one shift down by one. The refresh rebinds their listeners so
		// they capture the new positions.
		list.remove(position);
		notifyDataSetChanged();
	}
	
	/**
	 * Stays null until set, and while it is null the adapter toggles isNull itself.
	 */
	private OnOptionClickListener optionClickListener;

	/**
	 * 点击选项的必填勾选框；设置后由它改isNull并刷新
	 */
	public interface OnOptionClickListener {
		void onOptionClick(View view, int position);
	}

	public void setOnOptionClickListener(OnOptionClickListener optionClickListener) {
		this.optionClickListener = optionClickListener;
	}

	/**
	 * Caches the row's child views so getView avoids repeated lookups on recycled rows.
	 */
	static class JoinOptionViewHolder{
		LinearLayout layoutLeft;
		ImageView deleteButton;
		TextView nameText, defaultSelectText;
		CheckBox checkBox;
	}
}
