/*
 * An EditText that enforces android:maxLength through its own input filter and shows a toast when
 * an edit is refused because the text is already full. The constructors read the XML value, and
 * setMaxLength can replace the filter later. The toast text is a static shared by every instance.
 */
package com.belnevex.pro.hudongba.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import com.belnevex.pro.hudongba.utils.ToastUtils;

/**
 * 监听是否已经超过长度
 */
@SuppressLint("AppCompatCustomView")
public class MaxLengthEditText extends EditText {

    // 到达允许最大长度吐司提示语
    private static String toastTip = "";

    public MaxLengthEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyMaxLength(attrs, context);
    }

    public MaxLengthEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyMaxLength(attrs, context);
    }

    private void applyMaxLength(AttributeSet attrs, Context context) {

        // Reads the attribute from the standard android namespace; the result is -1 when it is
        // absent, and then no filter is installed.
        int maxlength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", -1);

        setMaxLength(maxlength, context);
    }

    public void setMaxLength(int maxLength, Context context) {
        if (maxLength > -1) {
            InputFilter[] fArray = new InputFilter[1];

            fArray[0] = new LengthFilter(maxLength, context);

            // Replaces any filters already set on the view with this single one.
            setFilters(fArray);
        }
    }

    public static void setToastTip(String toastTip) {
        MaxLengthEditText.toastTip = toastTip;
    }

    class LengthFilter implements InputFilter {

        private final int maxLength;
        private Context context;

        public LengthFilter(int max, Context context) {
            maxLength = max;
            this.context = context;
        }

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Room left once the replaced range is removed. For example, maxLength 10, a text
            // length of 8 and a 5-char insert with nothing selected give keep 2, so only the first
            // 2 chars are inserted.
            int keep = maxLength - (dest.length() - (dend - dstart));

            if (keep <= 0) {
                // The toast appears only when no room is left, not when an insert is merely
                // shortened.
                ToastUtils.showToast(context, toastTip);
                return "";

            } else if (keep >= end - start) {
                return null;// keep original

            } else {
                keep += start;
                // Avoids splitting a surrogate pair: if the last kept char is a high surrogate, it
                // is dropped, and if that leaves nothing, nothing is inserted.
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }
    }

}
