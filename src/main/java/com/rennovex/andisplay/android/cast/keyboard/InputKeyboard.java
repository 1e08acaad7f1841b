package com.rennovex.andisplay.android.cast.keyboard;

import android.app.Activity;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import com.rennovex.andisplay.android.R;

/**
 * The PIN screen's number keypad, at the bottom of the activity: its digits type into the field
 * it is shown for, its delete key takes the last digit back and its OK key hands the PIN on
 * (PinSubmitListener). With systemKeyboard false the field never opens the system keyboard.
 */
public class InputKeyboard {

    public interface PinSubmitListener {
        void connectOrSubmitPin();
    }

    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", ""};
    private static final int KEY_DELETE = 9;
    private static final int KEY_OK = 11;

    private final Activity activity;
    private final boolean systemKeyboard;
    private PinSubmitListener pinSubmitListener;
    private EditText field;
    private GridLayout keypad;

    public InputKeyboard(Activity activity, boolean systemKeyboard) {
        this.activity = activity;
        this.systemKeyboard = systemKeyboard;
    }

    public void setPinSubmitListener(PinSubmitListener listener) {
        pinSubmitListener = listener;
    }

    public void show(EditText editText) {
        field = editText;
        field.setShowSoftInputOnFocus(systemKeyboard);
        if (keypad == null) {
            keypad = new GridLayout(activity);
            keypad.setColumnCount(3);
            for (int i = 0; i < KEYS.length; i++) {
                keypad.addView(key(i), new GridLayout.LayoutParams(GridLayout.spec(i / 3), GridLayout.spec(i % 3, 1f)));
            }
            FrameLayout content = activity.findViewById(android.R.id.content);
            content.addView(keypad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        keypad.setVisibility(View.VISIBLE);
    }

    private Button key(final int index) {
        Button button = new Button(activity);
        if (index == KEY_DELETE) {
            button.setText(R.string.delete);
        } else if (index == KEY_OK) {
            button.setText(R.string.ok);
        } else {
            button.setText(KEYS[index]);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable text = field.getText();
                if (index == KEY_DELETE) {
                    if (text.length() > 0) {
                        text.delete(text.length() - 1, text.length());
                    }
                } else if (index == KEY_OK) {
                    if (pinSubmitListener != null) {
                        pinSubmitListener.connectOrSubmitPin();
                    }
                } else {
                    text.append(KEYS[index]);
                }
            }
        });
        return button;
    }
}
