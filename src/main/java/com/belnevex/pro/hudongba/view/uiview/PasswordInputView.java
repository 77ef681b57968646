/*
 * Numeric EditText limited to six digits that draws its own row of six rounded boxes, with one
 * digit centred in each, instead of the usual text. A TextWatcher redraws after every change and
 * calls the listener each time the text reaches exactly six characters.
 */
package com.belnevex.pro.hudongba.view.uiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * 验证码输入框：一格一位数字，输满后回调
 */
public class PasswordInputView extends AppCompatEditText {

    private static final int CODE_LENGTH = 6;

    /**
     * 输入完成的回调
     */
    public interface InputListener {
        void onInputComplete(String text);
    }

    private InputListener inputListener;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public PasswordInputView(Context context) {
        this(context, null);
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter caps typed, pasted and set text at CODE_LENGTH, so there are never
        // more characters than boxes.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        // With the cursor hidden and the standard background replaced by transparent, only what
        // onDraw paints is shown.
        setCursorVisible(false);
        setBackgroundColor(0);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidate();
                // Fires again whenever the length comes back to six, e.g. after deleting one digit
                // and typing another.
                if (s.length() == CODE_LENGTH && inputListener != null) {
                    inputListener.onInputComplete(s.toString());
                }
            }
        });
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = getResources().getDisplayMetrics().density * 8;
        // At 300px wide and density 2, the gap is 16px and each box is (300 - 5*16) / 6 ≈ 36.7px.
        // boxHeight takes the smaller of that and the view height, so boxes stay square when there
        // is room, and top centres the row vertically.
        float boxWidth = (getWidth() - gap * (CODE_LENGTH - 1)) / CODE_LENGTH;
        float boxHeight = Math.min(getHeight(), boxWidth);
        float top = (getHeight() - boxHeight) / 2;
        String text = getText() == null ? "" : getText().toString();
        textPaint.setTextSize(getTextSize());
        textPaint.setColor(getCurrentTextColor());
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < CODE_LENGTH; i++) {
            float left = i * (boxWidth + gap);
            rect.set(left, top, left + boxWidth, top + boxHeight);
            // The box at index text.length, the next one to fill, takes the text colour while
            // focused; once all six are filled, no box is highlighted.
            borderPaint.setColor(i == text.length() && isFocused() ? getCurrentTextColor() : 0xffcccccc);
            canvas.drawRoundRect(rect, 6, 6, borderPaint);
            if (i < text.length()) {
                // Subtracting half of ascent plus descent moves the baseline so the glyph is
                // centred on the box centre.
                canvas.drawText(text.substring(i, i + 1), rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
            }
        }
    }
}
