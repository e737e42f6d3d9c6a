/*
 * An EditText capped at CODE_LENGTH characters that calls its listener with the text whenever a
 * change leaves it exactly that long.
 */
package com.fenvabex.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Gift code entry: takes up to CODE_LENGTH characters and reports the code once it is complete.
 */
public class GiftCodeInputView extends EditText {
    public static final int CODE_LENGTH = 8;

    private OnCompleteListener onCompleteListener;

    public GiftCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setFilters replaces any input filters the super constructor set from XML attributes.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The null check also covers text set during the super constructor, before any listener
        // exists; a full code edited in place, such as one character replaced, fires the listener
        // again.
        if (onCompleteListener != null && text.length() == CODE_LENGTH) {
            onCompleteListener.onComplete(text.toString());
        }
    }

    public interface OnCompleteListener {
        void onComplete(String code);
    }
}
