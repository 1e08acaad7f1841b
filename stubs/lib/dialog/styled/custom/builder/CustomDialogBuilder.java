/*
 * Stand-in for the styled custom-dialog builder (lib.dialog.styled, a library no registry
 * serves): builds a dialog around a layout of the caller's, under a title, with a negative and a
 * positive button. A button's click goes to its View.OnClickListener, then to its
 * OnButtonClickListener with the caller's view, and closes the dialog. The width is in dp; the
 * background colour, a colour resource, is the dialog window's, around a white panel.
 */
package lib.dialog.styled.custom.builder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomDialogBuilder {

    private final Context context;
    private int layout;
    private OnViewCreatedListener viewCreatedListener;
    private String title;
    private int positiveText;
    private int negativeText;
    private View.OnClickListener positiveClick;
    private View.OnClickListener negativeClick;
    private OnButtonClickListener positiveListener;
    private OnButtonClickListener negativeListener;
    private int width;
    private DialogInterface.OnCancelListener cancelListener;
    private int backgroundColor;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    public CustomDialogBuilder(Context context) {
        this.context = context;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setOnViewCreatedListener(OnViewCreatedListener listener) {
        viewCreatedListener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(int text, View.OnClickListener click) {
        positiveText = text;
        positiveClick = click;
    }

    public void setNegativeButton(int text, View.OnClickListener click) {
        negativeText = text;
        negativeClick = click;
    }

    public void setOnPositiveListener(OnButtonClickListener listener) {
        positiveListener = listener;
    }

    public void setOnNegativeListener(OnButtonClickListener listener) {
        negativeListener = listener;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }

    public Dialog build() {
        Dialog dialog = new Dialog(context);
        int padding = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        root.addView(titleView);
        View content = LayoutInflater.from(context).inflate(layout, root, false);
        root.addView(content);
        LinearLayout buttons = new LinearLayout(context);
        addButton(dialog, buttons, negativeText, negativeClick, negativeListener, content);
        addButton(dialog, buttons, positiveText, positiveClick, positiveListener, content);
        root.addView(buttons);
        dialog.setContentView(root);
        if (viewCreatedListener != null) {
            viewCreatedListener.onViewCreated(content);
        }
        dialog.setOnCancelListener(cancelListener);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (backgroundColor != 0) {
            // the window takes the colour; the dialog's own panel stays white
            dialog.getWindow().setBackgroundDrawableResource(backgroundColor);
            root.setBackgroundColor(Color.WHITE);
        }
        if (width > 0) {
            dialog.getWindow().setLayout(dp(width), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private void addButton(final Dialog dialog, LinearLayout row, int text, final View.OnClickListener click,
                           final OnButtonClickListener listener, final View content) {
        if (text == 0) {
            return;
        }
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (click != null) {
                    click.onClick(v);
                }
                if (listener != null) {
                    listener.onClick(v, content);
                }
                dialog.dismiss();
            }
        });
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
