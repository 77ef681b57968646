/*
 * Adds a clear button to an EditText. The right compound drawable is shown only while the field
 * has focus and holds text, and releasing a touch over it empties the field. Focus changes and
 * text changes both call setClearIconVisible, which swaps just the right drawable and keeps the
 * other three.
 */
package com.belnevex.pro.hudongba.view.uiview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belnevex.pro.hudongba.R;

public class ClearEditText extends AppCompatEditText implements
		View.OnFocusChangeListener, TextWatcher {
	private Drawable clearDrawable;
	private boolean hasFocus;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initClearIcon();
	}

	private void initClearIcon() {
		// Takes a right drawable set in XML if there is one, otherwise the bundled round button.
		// Bounds are set by hand because setCompoundDrawables uses them as given.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(
					R.drawable.button_empty_round);
		}
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
				clearDrawable.getIntrinsicHeight());
		
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
		
	}

	// Clears the text when the touch is released over the right-hand clear icon.
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Drawable drawable = getCompoundDrawables()[2];
			// Null while the icon is hidden, so a tap on that area does nothing then.
			if (drawable != null) {
				// Hit test over the strip between the text area and the right padding. For
				// example, width 300, paddingRight 10 and totalPaddingRight 50 accept x between
				// 250 and 290.
				boolean flag = event.getX() > getWidth()
						- getTotalPaddingRight()
						&& event.getX() < getWidth() - getPaddingRight();
				if (flag) {
					this.setText("");
				}
			}
		}
		return super.onTouchEvent(event);
	}

	public void onFocusChange(View view, boolean hasFocus) {
		this.hasFocus = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearDrawable : null;

		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right,
				getCompoundDrawables()[3]);
	}

	public void onTextChanged(CharSequence s, int start, int count,
			int after) {
		if (hasFocus) {
			setClearIconVisible(s.length() > 0);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void afterTextChanged(Editable s) {
	}

}
