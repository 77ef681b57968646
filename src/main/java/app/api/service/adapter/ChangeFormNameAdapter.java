/*
 * Shows an editable list of option names and writes each edit straight back into the list given to
 * setNames. setNames must be called before the list is drawn, because getCount reads that list. In
 * "manage" mode rows are read-only and have no delete button. Otherwise a tap records the row
 * index, focus attaches one shared TextWatcher, and that watcher stores the text at the recorded
 * index. Deletion is handed to the hosting ChangeFormNameActivity.
 */
package app.api.service.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.mymarketing.ChangeFormNameActivity;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.view.uiview.ClearEditText;

import java.util.List;

public class ChangeFormNameAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private int position;
	private List<String> names;
	/**
	 * Index of the last row tapped, or -1 before any tap. The shared watcher writes at this index.
	 */
	private int focusedPosition = -1;
	private String mode;

	public ChangeFormNameAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setNames(List<String> names) {
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		this.position=position;
		FormItemHolder formItemHolder;
		// A new row is inflated on every call and contentView is not reused, so each row starts
		// without listeners from earlier calls.
		contentView = inflater.inflate(R.layout.change_form_item, null);
		formItemHolder = new FormItemHolder();
		formItemHolder.nameEdit = (ClearEditText) contentView.findViewById(R.id.tv_name);
		formItemHolder.deleteButton = (ImageView) contentView.findViewById(R.id.option_del);

		String name = names.get(position);
		// The hint numbers options from 1, so position 0 shows 选项1. The hint stays visible when
		// the name is null or empty.
		formItemHolder.nameEdit.setHint("选项" + (position + 1));
		if (name != null && !"".equals(name)) {
			formItemHolder.nameEdit.setText(name);
		}

		if (!CommonUtils.isNullOrEmpty(mode) && "manage".equals(mode)) {
			formItemHolder.deleteButton.setVisibility(View.GONE);
			formItemHolder.nameEdit.setClickable(false);
			formItemHolder.nameEdit.setFocusable(false);

		} else {
			formItemHolder.deleteButton.setVisibility(View.VISIBLE);
			formItemHolder.deleteButton.setOnClickListener((view) -> deleteItem(position, view));
			formItemHolder.nameEdit.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Only the finger-up of a tap records the row. Returning false lets the
						// EditText still take the touch and the focus.
						focusedPosition = position;
					}
					return false;
				}
			});
			formItemHolder.nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					EditText editText = (EditText) v;
					// Created once and shared by all rows. It is attached only to the focused
					// EditText, so one field feeds it at a time.
					if (textWatcher == null) {
						textWatcher = new OptionTextWatcher();
					}
					if (hasFocus) {
						editText.addTextChangedListener(textWatcher);
					} else {
						editText.removeTextChangedListener(textWatcher);
					}
				}
			});
			// Drops any focus the new row took, then gives focus back only to the last tapped row.
			// This keeps the keyboard on that option after the list redraws.
			formItemHolder.nameEdit.clearFocus();

			if (focusedPosition != -1 && focusedPosition == position) {
				formItemHolder.nameEdit.requestFocus();
			}

			formItemHolder.nameEdit.setText(names.get(position));
			// Puts the cursor after the last character.
			formItemHolder.nameEdit.setSelection(formItemHolder.nameEdit.getText().length());
		}

		return contentView;
	}

	private OptionTextWatcher textWatcher;

	static class FormItemHolder {
		ClearEditText nameEdit;
		ImageView deleteButton;
	}

	private class OptionTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Stores the whole current text, not a change, at the last tapped index.
			names.set(focusedPosition, s.toString());
		}
	}

	private void deleteItem(int position, View v) {
		((ChangeFormNameActivity) context).removeOption(position);
	}

	public void setMode(String mode) {
		this.mode = mode;
	}
}
