/*
 * Lists the layers of a FastEditBean for text editing and writes edits straight back into the
 * beans. A "text" layer shows a numbered label and its data in one EditText. A "textBox" layer
 * shows one EditText per input for the input names, plus a button label for inputs of type
 * "button". Two shared TextWatchers do the writing: a touch records which layer or input was
 * tapped, focus attaches the watcher to that EditText, and the watcher stores the text at the
 * recorded index. Row clicks reach the input listener through the position kept in each row's tag.
 */
package app.api.service.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.service.entity.FastEditBean;

import com.belnevex.pro.hudongba.R;

import java.util.List;

public class TextLayerAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	private Context context;
	private List<FastEditBean.LayersBean> layers;
	/**
	 * The input list of the textBox row last tapped. The name watcher writes into it.
	 */
	private List<FastEditBean.LayersBean.InputListBean> inputs;
	private OnInputClickListener listener;
	private InputNameWatcher nameWatcher;
	private LayerDataWatcher dataWatcher;
	/**
	 * Index of the last tapped layer value, or -1 before any tap. The data watcher writes at this
	 * index.
	 */
	private int focusedPosition = -1;
	/**
	 * Index within inputs of the last tapped input name, or -1 before any tap.
	 */
	private int focusedInputPosition = -1;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((TextHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public TextLayerAdapter(List<FastEditBean.LayersBean> layers, Context context) {
		this.layers = layers;
		this.context = context;
	}

	public TextHolder createHolder(ViewGroup parent, int viewType) {
		// Every row uses this one layout whatever its view type. The adapter itself is each row's
		// click listener.
		View view = View.inflate(parent.getContext(), R.layout.change_text_item, null);
		view.setOnClickListener(this);

		return new TextHolder(view);
	}

	public void bindHolder(final TextHolder holder, final int position) {

		FastEditBean.LayersBean bean = layers.get(position);
		String type = bean.getType();

		if (type.equals("text")) {
			// Text layers are numbered among text layers only, so layers of other types do not
			// raise the count.
			holder.typeView.setText("文本" + textNumber(position));
			holder.valueEdit.setText(layers.get(position).getData());
		} else if (type.equals("textBox")) {
			holder.typeView.setText("表单");
			// The inputs of this textBox layer. The tapped input hands this list to
			// InputNameWatcher, which writes into it.
			final List<FastEditBean.LayersBean.InputListBean> inputs = bean.getInputList();
			// Removes the container's children before adding one row per input.
			holder.inputContainer.removeAllViews();
			for (int i = 0; i < inputs.size(); i++) {

				View addView = View.inflate(context, R.layout.edit_text_item, null);
				final EditText mEditText = (EditText) addView.findViewById(R.id.item_edit);
				LinearLayout liner = (LinearLayout) addView.findViewById(R.id.item_ll);
				TextView typeView = (TextView) addView.findViewById(R.id.item_type);

				// An input of any other type leaves its button row as inflated.
				if (inputs.get(i).getType().equals("text")) {
					liner.setVisibility(View.GONE);
				} else if (inputs.get(i).getType().equals("button")) {
					liner.setVisibility(View.VISIBLE);
					typeView.setText("按钮");
				}

				holder.inputContainer.addView(addView);

				mEditText.setText(inputs.get(i).getName());
				final int finalI = i;
				mEditText.setOnTouchListener(new View.OnTouchListener() {
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// Remembers the tapped input and its list, because the shared name
							// watcher writes at this index.
							TextLayerAdapter.this.inputs = inputs;
							focusedInputPosition = finalI;
						}
						return false;
					}
				});

				mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText editText = (EditText) v;
						if (nameWatcher == null) {
							nameWatcher = new InputNameWatcher();
						}
						if (hasFocus) {
							editText.addTextChangedListener(nameWatcher);
						} else {
							editText.removeTextChangedListener(nameWatcher);
						}
					}
				});
			}
		}

		// Registered for every layer type. The finger-up records this layer as the one the data
		// watcher writes to, and returning false keeps normal touch and focus handling.
		holder.valueEdit.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					focusedPosition = position;
				}
				return false;
			}
		});

		holder.valueEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText editText = (EditText) v;
				if (dataWatcher == null) {
					dataWatcher = new LayerDataWatcher();
				}
				if (hasFocus) {
					editText.addTextChangedListener(dataWatcher);
				} else {
					editText.removeTextChangedListener(dataWatcher);
				}
			}
		});
		// Clears focus when the row is bound and returns it only to the last tapped layer, so the
		// keyboard stays on that field after a redraw.
		holder.valueEdit.clearFocus();

		if (focusedPosition != -1 && focusedPosition == position) {
			holder.valueEdit.requestFocus();
		}
		// Puts the cursor after the last character.
		holder.valueEdit.setSelection(holder.valueEdit.getText().length());

		holder.itemView.setTag(position);

	}


	@Override
	public int getItemCount() {
		return layers == null ? 0 : layers.size();
	}

	@Override
	public int getItemViewType(int position) {
		// textBox rows get their own view type, so RecyclerView reuses their holders only for
		// other textBox rows.
		return "textBox".equals(layers.get(position).getType()) ? 1 : 0;
	}

	private int textNumber(int position) {
		// Counts text layers from the start up to and including this one. For types [text, img,
		// text], position 2 gives 2, so its label reads 文本2.
		int number = 0;
		for (int i = 0; i <= position; i++) {
			if ("text".equals(layers.get(i).getType())) {
				number++;
			}
		}
		return number;
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped while no listener is set.
		if (listener != null) {
			//注意这里使用getTag方法获取数据
			listener.onInputClick(v, (int) v.getTag());
		}
	}

	public interface OnInputClickListener {
		void onInputClick(View view, int position);
	}

	public class TextHolder extends RecyclerView.ViewHolder {
		private final TextView typeView;
		private final EditText valueEdit;
		private final LinearLayout inputContainer;

		public TextHolder(View itemView) {
			super(itemView);
			typeView = itemView.findViewById(R.id.text_type);
			valueEdit = itemView.findViewById(R.id.text);
			inputContainer = itemView.findViewById(R.id.linearLayout);
		}
	}

	private class LayerDataWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Writes the full current text into the data of the last tapped layer.
			layers.get(focusedPosition).setData(s.toString());
		}
	}

	private class InputNameWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Renames the last tapped input, in the list stored by that input's touch handler.
			inputs.get(focusedInputPosition).setName(s.toString());
		}
	}

	/**
	 * On finger-down, asks the parent not to intercept, so the touched view keeps the gesture. It
	 * releases that request on finger-up. Returning false leaves the event to the view.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction()== MotionEvent.ACTION_DOWN){
				v.getParent().requestDisallowInterceptTouchEvent(true);
			}else if (MotionEvent.ACTION_UP==event.getAction()){
				v.getParent().requestDisallowInterceptTouchEvent(false);
			}
			return false;
		}
	};
}
