package com.rennovex.quickshare.phone.view.customView;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.rennovex.quickshare.phone.R;

/**
 * The cast-code keypad: digit, delete, confirm and cancel keys go to the listener. The cancel key
 * shows, and works, only while setShowCancelButton(true), that is once a whole code is typed.
 */
public class NumberKeyboardView extends KeyboardView implements KeyboardView.OnKeyboardActionListener {
    private static final int KEYCODE_CONFIRM = Keyboard.KEYCODE_DONE;
    private static final int KEYCODE_CANCEL = Keyboard.KEYCODE_CANCEL;

    private IOnKeyboardListener listener;
    private boolean showCancel;

    public interface IOnKeyboardListener {
        void onDigitClick(String digit);

        void onDeleteClick();

        void onConfirmClick();

        void onCancel();
    }

    public NumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyboard(new Keyboard(context, R.xml.custom_view_num_keyboard));
        setPreviewEnabled(false);
        setOnKeyboardActionListener(this);
        setShowCancelButton(false);
    }

    public void setIOnKeyboardListener(IOnKeyboardListener listener) {
        this.listener = listener;
    }

    public void setShowCancelButton(boolean show) {
        showCancel = show;
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            if (key.codes[0] == KEYCODE_CANCEL) {
                key.label = show ? getContext().getString(R.string.cancel_btn_title) : "";
            }
        }
        invalidateAllKeys();
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if (listener == null) {
            return;
        }
        if (primaryCode >= '0' && primaryCode <= '9') {
            listener.onDigitClick(String.valueOf((char) primaryCode));
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            listener.onDeleteClick();
        } else if (primaryCode == KEYCODE_CONFIRM) {
            listener.onConfirmClick();
        } else if (primaryCode == KEYCODE_CANCEL && showCancel) {
            listener.onCancel();
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
