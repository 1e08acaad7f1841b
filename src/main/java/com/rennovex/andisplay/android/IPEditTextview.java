package com.rennovex.andisplay.android;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The field for a box's address; a SuperTextWatcher hears the whole text on every change.
 */
public class IPEditTextview extends EditText {

    public interface SuperTextWatcher {
        void onTextChanged(String text);
    }

    public IPEditTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSuperTextWatcher(final SuperTextWatcher watcher) {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                watcher.onTextChanged(s.toString());
            }
        });
    }

    public String getSuperEditTextValue() {
        return getText().toString().trim();
    }

    public void clearText() {
        setText("");
    }
}
