/*
 * Builds a custom dialog. Its constructors only store texts, listeners, an image type and a button
 * layout mode. onCreate inflates one shared layout and uses those stored values to decide which
 * parts to show and how to wire them. The layout mode sets the button arrangement. In the
 * one-button mode, the image type then picks a variant: a picture, a hold-to-talk microphone
 * panel, an IP entry form, a playlist name editor, a playback status panel or a time-setting
 * panel. View fields stay null until onCreate runs on first show or create, so the view getters
 * and cached-view setters must come after it, while setMicListener must come before it. Four
 * IpFieldWatcher instances check each IP octet as it is typed and move focus along the fields.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.customView.AudioWaveView;

import java.text.DateFormat;
import java.util.Date;

public class CastDialog extends Dialog {
    /**
     * Kept apart from the Dialog's own context and used for string lookups, toasts and the web
     * dialog's builder.
     */
    public Context context;
    public String title;
    public String content;
    public String content2Text;
    public String confirmText;
    public String cancelText;
    public String ignoreText;
    /**
     * Holds one of the IMAGE_ constants. onCreate reads all of them in the one-button layout, but
     * the two-button layout reacts only to IMAGE_NONE and IMAGE_WIFI_NOT_CONNECT. Constructors
     * that do not set it leave 0, which is IMAGE_NONE.
     */
    public int imageType;
    /**
     * Holds one of the SUBTYPE_ constants. Constructors without a type argument leave it at 0,
     * which is SUBTYPE_NONE.
     */
    public int dialogType;
    /**
     * Goes on the confirm button, and in the one-button layout on the quit button as well.
     * onCreate also sets it on the mic exit image whatever the layout.
     */
    public View.OnClickListener primaryListener;
    /**
     * Goes on the cancel button in the two- and three-button layouts, but on the close image in
     * the one-button layout.
     */
    public View.OnClickListener secondaryListener;
    public View.OnClickListener ignoreListener;

    /**
     * These three are wired only in the one-button layout, to the rows of the time-setting panel.
     * Only the eleven-argument constructor sets them.
     */
    public View.OnClickListener intervalClickListener;
    public View.OnClickListener durationClickListener;
    public View.OnClickListener playbackClickListener;

    public ImageButton closeButton;
    public ImageView imageView;
    public TextView contentView;

    public TextView content2View;

    public LinearLayout editLayout;
    public TextView confirmButton;
    public TextView ignoreButton;
    public TextView cancelButton;
    public TextView titleView;
    public ImageButton quitButton;
    public LinearLayout dialogLayout;

    public View lineHorizontal;
    public View lineVertical;
    public View lineVertical2;
    public RelativeLayout micLayout;

    public TextView micTipsView;

    public ImageView micExitView;

    public Drawable micDrawable;

    /**
     * Fixed by the constructor used: the first three constructors give one button, the next five
     * give two, and the last one gives three.
     */
    public int layoutMode;
    /**
     * Read in onCreate to show or hide the close button.
     */
    public Boolean cancelable;

    public EditText playListNameField;
    public EditText ipField1;
    public EditText ipField2;
    public EditText ipField3;
    public EditText ipField4;
    public LinearLayout editPlayListLayout;
    public LinearLayout searchByIpLayout;

    public LinearLayout playControlLayout;

    public TextView fileNameView;
    public TextView playModeView;
    public TextView intervalView;
    public TextView lastPlayTimeView;

    public LinearLayout timeSettingLayout;
    public LinearLayout intervalLayout;
    public LinearLayout durationLayout;
    public LinearLayout playbackLayout;
    public TextView intervalTimeView;
    public TextView durationView;
    public TextView playbackView;

    public ImageView closeImage;

    /**
     * Static, so every onCreate overwrites these with the views of the most recently created
     * dialog, and all instances share them.
     */
    public static AudioWaveView leftWaveView;
    public static AudioWaveView rightWaveView;

    public static TextView audioTimeView;

    public Button micButton;

    /**
     * Must be set through setMicListener before onCreate runs, because onCreate installs the
     * microphone touch handler only when this is non-null.
     */
    public MicActionListener micListener;

    public RelativeLayout audioWaveLayout;

    /**
     * Values for layoutMode.
     */
    public static final int LAYOUT_ONE_BUTTON = 1;
    public static final int LAYOUT_TWO_BUTTON = 2;
    public static final int LAYOUT_THREE_BUTTON = 3;

    /**
     * Values for imageType; in onCreate's one-button layout each value from 0 to 13 has its own
     * branch.
     */
    public static final int IMAGE_NONE = 0;
    public static final int IMAGE_WIFI_NOT_CONNECT = 1;
    public static final int IMAGE_CODE_ERROR = 2;
    public static final int IMAGE_FINISH_CAST = 3;
    public static final int IMAGE_PLAY_CONTROL = 4;
    public static final int IMAGE_MIC_YES = 5;
    public static final int IMAGE_CAST_NO_CONNECT = 6;
    public static final int IMAGE_CAST_CONNECTING_HIDDEN = 7;
    public static final int IMAGE_CAST_CONNECTING = 8;
    public static final int IMAGE_SEARCH_BY_IP = 9;
    public static final int IMAGE_PLAY_LIST_EDIT = 10;
    public static final int IMAGE_PLAY_CONTROL_STATUS = 11;
    public static final int IMAGE_TIME_SETTING = 12;
    public static final int IMAGE_ULTRA_SONIC = 13;
    /**
     * Values for dialogType. SUBTYPE_NONE and SUBTYPE_EDIT are checked in the two-button layout,
     * and SUBTYPE_CLOSE only when the layout is neither one- nor two-button.
     */
    public static final int SUBTYPE_NONE = 0;
    public static final int SUBTYPE_EDIT = 1;
    public static final int SUBTYPE_CLOSE = 2;

    /**
     * Watches one IP octet field. After each edit it parses the text, checks it is at most 255
     * and, when the octet looks complete, moves focus to the next field. An identity comparison
     * against the dialog's four fields tells which field this instance serves.
     */
    public class IpFieldWatcher implements TextWatcher {
        public EditText ipField;

        public IpFieldWatcher(EditText view) {
            ipField = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Three characters are either two digits plus a typed dot or a full three-digit octet.
            if (s.length() == 3) {
                // A trailing dot ends the octet early. Example: typing 12. into field one parses
                // 12, rewrites the field to 12 and focuses field two. The rewrite fires this
                // watcher again with 12, which is two characters without a dot, so nothing more
                // happens.
                if (s.toString().charAt(s.length() - 1) == '.') {
                    if (Integer.parseInt(s.toString().substring(0, s.length() - 1)) <= 255) {
                        // Only fields one to three have a next field to focus; field four matches
                        // none of these checks.
                        if (ipField == getIpField1(CastDialog.this)) {
                            getIpField1(CastDialog.this).setText(s.toString().substring(0, s.length() - 1));
                            getIpField2(CastDialog.this).requestFocus();
                        }
                        if (ipField == getIpField2(CastDialog.this)) {
                            getIpField2(CastDialog.this).setText(s.toString().substring(0, s.length() - 1));
                            getIpField3(CastDialog.this).requestFocus();
                        }
                        if (ipField == getIpField3(CastDialog.this)) {
                            getIpField3(CastDialog.this).setText(s.toString().substring(0, s.length() - 1));
                            getIpField4(CastDialog.this).requestFocus();
                        }
                    } else {
                        Toast.makeText(getContext(CastDialog.this), R.string.search_by_ip_error_label_text, Toast.LENGTH_SHORT).show();
                        ipField.setText(null);
                        ipField.requestFocus();
                    }
                } else {
                    // No dot means three digits fill the octet. For example, 192 passes the check
                    // and focus jumps to the next field without waiting for a dot.
                    if (Integer.parseInt(s.toString()) <= 255) {
                        if (ipField == getIpField1(CastDialog.this)) {
                            getIpField2(CastDialog.this).requestFocus();
                        }
                        if (ipField == getIpField2(CastDialog.this)) {
                            getIpField3(CastDialog.this).requestFocus();
                        }
                        if (ipField == getIpField3(CastDialog.this)) {
                            getIpField4(CastDialog.this).requestFocus();
                        }
                    } else {
                        // Three digits above 255, such as 300, clear the field and keep focus on
                        // it. Clearing fires this watcher again with empty text, which the length
                        // checks ignore.
                        Toast.makeText(getContext(CastDialog.this), R.string.search_by_ip_error_label_text, Toast.LENGTH_SHORT).show();
                        ipField.setText(null);
                        ipField.requestFocus();
                    }
                }
            } else {
                if (s.length() != 0) {
                    // Two characters count only when the second is a dot. For example, 7. becomes
                    // 7 and focus moves on, while two digits alone wait for a third.
                    if (s.length() == 2) {
                        if (s.toString().charAt(s.length() - 1) == '.') {
                            if (Integer.parseInt(s.toString().substring(0, s.length() - 1)) <= 255) {
                                if (ipField == getIpField1(CastDialog.this)) {
                                    getIpField1(CastDialog.this).setText(s.toString().substring(0, s.length() - 1));
                                    getIpField2(CastDialog.this).requestFocus();
                                }
                                if (ipField == getIpField2(CastDialog.this)) {
                                    getIpField2(CastDialog.this).setText(s.toString().substring(0, s.length() - 1));
                                    getIpField3(CastDialog.this).requestFocus();
                                }
                                if (ipField == getIpField3(CastDialog.this)) {
                                    getIpField3(CastDialog.this).setText(s.toString().substring(0, s.length() - 1));
                                    getIpField4(CastDialog.this).requestFocus();
                                }
                            } else {
                                Toast.makeText(getContext(CastDialog.this), R.string.search_by_ip_error_label_text, Toast.LENGTH_SHORT).show();
                                ipField.setText(null);
                                ipField.requestFocus();
                            }
                        }
                    } else if (s.length() == 1) {
                        // A lone dot typed into an empty field is cleared.
                        if (s.toString().charAt(s.length() - 1) == '.') {
                            ipField.setText(null);
                            ipField.requestFocus();
                        }
                    }
                }
            }

        }
    }

    /**
     * One-button dialog with no secondary listener; cancelListener only decides whether the close
     * button shows.
     */
    public CastDialog(Context context, String title, int imageType, String content, String confirmText, View.OnClickListener primary, Boolean cancelListener) {
        super(context, R.style.WifiNotConnectDialog);
        this.context = context;
        this.title = title;
        this.imageType = imageType;
        this.content = content;
        this.confirmText = confirmText;
        this.primaryListener = primary;
        this.layoutMode = LAYOUT_ONE_BUTTON;
        this.cancelable = cancelListener;
    }

    /**
     * One-button dialog whose secondary listener goes on the close image.
     */
    public CastDialog(Context context, String title, int imageType, String content, String confirmText, View.OnClickListener primary,
                      View.OnClickListener secondary, Boolean cancelListener) {
        super(context, R.style.WifiNotConnectDialog);
        this.context = context;
        this.title = title;
        this.imageType = imageType;
        this.content = content;
        this.confirmText = confirmText;
        this.primaryListener = primary;
        this.secondaryListener = secondary;
        this.layoutMode = LAYOUT_ONE_BUTTON;
        this.cancelable = cancelListener;
    }

    /**
     * One-button dialog for the time-setting panel; it carries the three row listeners that
     * onCreate attaches to the interval, duration and playback rows.
     */
    public CastDialog(Context context, String title, int imageType, String content, String confirmText, View.OnClickListener primary,
                      View.OnClickListener secondary, View.OnClickListener intervalClickListener, View.OnClickListener durationClickListener, View.OnClickListener playbackClickListener, Boolean cancelListener) {
        super(context, R.style.WifiNotConnectDialog);
        this.context = context;
        this.title = title;
        this.imageType = imageType;
        this.content = content;
        this.confirmText = confirmText;
        this.primaryListener = primary;
        this.secondaryListener = secondary;
        this.intervalClickListener = intervalClickListener;
        this.durationClickListener = durationClickListener;
        this.playbackClickListener = playbackClickListener;
        this.layoutMode = LAYOUT_ONE_BUTTON;
        this.cancelable = cancelListener;
    }


    /**
     * Two-button dialog with dialogType left at SUBTYPE_NONE and no secondary listener, so its
     * cancel button just dismisses.
     */
    public CastDialog(Context context, String title, String content, String confirmText, View.OnClickListener primary, String cancelText, Boolean cancelListener) {
        super(context, R.style.WifiNotConnectDialog);
        this.context = context;
        this.title = title;
        this.content = content;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.primaryListener = primary;
        this.layoutMode = LAYOUT_TWO_BUTTON;
        this.cancelable = cancelListener;
    }

    /**
     * Same stored state as the previous constructor; only the order of primary and confirmText in
     * the parameter list differs.
     */
    public CastDialog(Context context, String title, String content, View.OnClickListener primary, String confirmText, String cancelText, Boolean cancelListener) {
        super(context, R.style.WifiNotConnectDialog);
        this.context = context;
        this.title = title;
        this.content = content;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.primaryListener = primary;
        this.layoutMode = LAYOUT_TWO_BUTTON;
        this.cancelable = cancelListener;
    }

    /**
     * Two-button dialog with an explicit subtype and imageType forced to IMAGE_NONE.
     */
    public CastDialog(int type, Context context, String title, String content, View.OnClickListener primary, View.OnClickListener secondary, String confirmText, String cancelText, Boolean cancelListener) {
        super(context, R.style.WifiNotConnectDialog);
        this.dialogType = type;
        this.context = context;
        this.title = title;
        this.content = content;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.primaryListener = primary;
        this.secondaryListener = secondary;
        this.layoutMode = LAYOUT_TWO_BUTTON;
        this.imageType = IMAGE_NONE;
        this.cancelable = cancelListener;
    }

    /**
     * Like the previous constructor plus a second content line. onCreate shows that line in blue
     * and may make it open the privacy page.
     */
    public CastDialog(int type, Context context, String title, String content, String content2Text, View.OnClickListener primary, View.OnClickListener secondary, String confirmText, String cancelText, Boolean cancelListener) {
        super(context, R.style.WifiNotConnectDialog);
        this.dialogType = type;
        this.context = context;
        this.title = title;
        this.content = content;
        this.content2Text = content2Text;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.primaryListener = primary;
        this.secondaryListener = secondary;
        this.layoutMode = LAYOUT_TWO_BUTTON;
        this.imageType = IMAGE_NONE;
        this.cancelable = cancelListener;
    }

    /**
     * Two-button dialog with subtype and image type; in this layout only IMAGE_NONE and
     * IMAGE_WIFI_NOT_CONNECT change the image view.
     */
    public CastDialog(int type, int imageType, Context context, String title, String content, View.OnClickListener primary, View.OnClickListener secondary, String confirmText, String cancelText, Boolean cancelListener) {
        super(context, R.style.WifiNotConnectDialog);
        this.dialogType = type;
        this.context = context;
        this.title = title;
        this.content = content;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.primaryListener = primary;
        this.secondaryListener = secondary;
        this.layoutMode = LAYOUT_TWO_BUTTON;
        this.imageType = imageType;
        this.cancelable = cancelListener;
    }


    /**
     * Three-button dialog; onCreate wires its buttons only when dialogType is SUBTYPE_CLOSE.
     */
    public CastDialog(int dialogType, Context context, String title, String content, View.OnClickListener primary, View.OnClickListener secondary, View.OnClickListener ignore, String confirmText, String cancelText, String ignoreText, Boolean cancelListener) {
        super(context, R.style.WifiNotConnectDialog);
        this.dialogType = dialogType;
        this.context = context;
        this.title = title;
        this.content = content;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.ignoreText = ignoreText;
        this.primaryListener = primary;
        this.secondaryListener = secondary;
        this.ignoreListener = ignore;
        this.layoutMode = LAYOUT_THREE_BUTTON;
        this.cancelable = cancelListener;
    }

    /**
     * The view getters below return null until onCreate has bound the views.
     */
    public Button getMicButtonView() {
        return micButton;
    }

    public TextView getCancelButton() {
        return cancelButton;
    }

    public TextView getConfirmButtonView() {
        return confirmButton;
    }

    public ImageButton getQuitButtonView() {
        return quitButton;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    public TextView getContentTextView() {
        return contentView;
    }

    public View getLineHorizontal() {
        return lineHorizontal;
    }

    public View getLineVertical() {
        return lineVertical;
    }

    /**
     * Reads the playlist name field, so onCreate must already have run.
     */
    public String getPlayListName() {
        return playListNameField.getText().toString();
    }

    public EditText getIpFieldOne() {
        return ipField1;
    }

    public EditText getIpFieldTwo() {
        return ipField2;
    }

    public EditText getIpFieldThree() {
        return ipField3;
    }

    public EditText getIpFieldFour() {
        return ipField4;
    }

    /**
     * Returns the stored title string, not the current text of the title view.
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Inflates the shared layout and binds every view, then fills the texts. Next it sets
     * visibility and click wiring by layoutMode, dialogType and imageType, in that order of
     * checks. Last, it installs the microphone touch handler if a listener was set.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceStat) {
        super.onCreate(savedInstanceStat);

        setContentView(R.layout.custom_view_wifi_not_connect_dialog_layout);

        dialogLayout = findViewById(R.id.ll_dialog);
        audioWaveLayout = findViewById(R.id.rl_audio_wave_and_time);
        leftWaveView = findViewById(R.id.awv_audio_window_wave_left);
        rightWaveView = findViewById(R.id.awv_audio_window_wave_right);

        audioTimeView = findViewById(R.id.tv_audiowindow_time);

        titleView = findViewById(R.id.dialog_title);
        closeButton = findViewById(R.id.dialog_close);
        // Only the close button is affected here; the Dialog's own cancel behaviour is not
        // touched.
        if (cancelable) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastDialog.this.dismiss();
            }
        });

        imageView = findViewById(R.id.dialog_image);
        contentView = findViewById(R.id.dialog_content);
        content2View = findViewById(R.id.dialog_content2);
        editLayout = findViewById(R.id.ll_dialog_edit);
        confirmButton = findViewById(R.id.dialog_confirm);
        ignoreButton = findViewById(R.id.dialog_ignore_upgrade);
        cancelButton = findViewById(R.id.dialog_cancel);
        quitButton = findViewById(R.id.dialog_quit);
        lineHorizontal = findViewById(R.id.dialog_line_horizontal);
        lineVertical = findViewById(R.id.dialog_line_vertical);
        lineVertical2 = findViewById(R.id.dialog_line_vertical2);
        micButton = findViewById(R.id.btn_microphone_no);
        micLayout = findViewById(R.id.rl_mic_btn);
        micExitView = findViewById(R.id.iv_mic_exit);
        // Bound to the primary listener before any layout check, so it applies in every layout.
        micExitView.setOnClickListener(primaryListener);
        micTipsView = findViewById(R.id.tv_mic_tips);
        editPlayListLayout = findViewById(R.id.ll_edit_play_list);
        playListNameField = findViewById(R.id.et_edit_play_list_name);
        searchByIpLayout = findViewById(R.id.rl_search_by_ip);
        ipField1 = findViewById(R.id.et_ip_1);
        ipField2 = findViewById(R.id.et_ip_2);
        ipField3 = findViewById(R.id.et_ip_3);
        ipField4 = findViewById(R.id.et_ip_4);
        playControlLayout = findViewById(R.id.ll_dialog_play_control_box_current_play_list_status);
        fileNameView = findViewById(R.id.tv_play_list_status_play_file_name);
        playModeView = findViewById(R.id.tv_play_list_status_play_mode);
        intervalView = findViewById(R.id.tv_play_list_status_play_file_interval_time);
        lastPlayTimeView = findViewById(R.id.tv_play_list_status_last_play_time);
        closeImage = findViewById(R.id.iv_dialog_close_btn);

        timeSettingLayout = findViewById(R.id.ll_dialog_play_control_time_setting);
        intervalLayout = findViewById(R.id.ll_time_interval);
        durationLayout = findViewById(R.id.ll_time_play_duration);
        playbackLayout = findViewById(R.id.ll_time_playback);
        intervalTimeView = findViewById(R.id.tv_time_interval);
        durationView = findViewById(R.id.tv_time_play_duration);
        playbackView = findViewById(R.id.tv_time_playback);

        // One watcher per IP field, each holding its own field so afterTextChanged can tell which
        // one fired.
        IpFieldWatcher[] saw = new IpFieldWatcher[4];
        EditText[] ipfields = {ipField1, ipField2, ipField3, ipField4};
        for (int i = 0; i < 4; i++) {
            saw[i] = new IpFieldWatcher(ipfields[i]);
            ipfields[i].addTextChangedListener(saw[i]);
        }


        // Empty or null texts keep the layout's own text, except the two content views, which are
        // hidden instead.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        } else {
            contentView.setVisibility(View.GONE);
        }

        // The second content line is shown in blue. The click that opens the privacy page is added
        // only when FlavorUtils.isPrivacyLinkEnabled() returns true.
        if (!TextUtils.isEmpty(content2Text)) {
            content2View.setText(content2Text);
            content2View.setTextColor(Color.BLUE);
            if(FlavorUtils.isPrivacyLinkEnabled()) {
                content2View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPrivacyPolicy(CastDialog.this, "https://vendor.example/privacy.html");
                    }
                });
            }
        } else {
            content2View.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }

        if (!TextUtils.isEmpty(ignoreText)) {
            ignoreButton.setText(ignoreText);
        }

        // One-button layout: dividers, cancel and ignore are hidden and the confirm button is
        // restyled, then the image type picks the variant.
        if (LAYOUT_ONE_BUTTON == this.layoutMode) {
            lineHorizontal.setVisibility(View.GONE);
            lineVertical.setVisibility(View.GONE);
            lineVertical2.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            ignoreButton.setVisibility(View.GONE);
            // Confirm and quit share the primary listener; when it is null, neither gets a click
            // handler here.
            if (this.primaryListener != null) {
                confirmButton.setOnClickListener(primaryListener);
                quitButton.setOnClickListener(primaryListener);
            }

            if (this.secondaryListener != null) {
                closeImage.setOnClickListener(secondaryListener);
            }

            if (this.intervalClickListener != null) {
                intervalLayout.setOnClickListener(intervalClickListener);
            }
            if (this.durationClickListener != null) {
                durationLayout.setOnClickListener(durationClickListener);
            }

            if (this.playbackClickListener != null) {
                playbackLayout.setOnClickListener(playbackClickListener);
            }

            confirmButton.setBackgroundResource(R.drawable.ripple_dialog_sure_btn);
            // setViewMargins takes left, right, top, bottom, so this gives 150 px on each side, 10
            // px above and 50 px below.
            setViewMargins(confirmButton, 150, 150, 10, 50);
            confirmButton.setTextColor(0xffffffff);
            confirmButton.setTextSize(16);

            if (this.imageType == IMAGE_NONE) {
                imageView.setVisibility(View.GONE);
            } else if (this.imageType == IMAGE_WIFI_NOT_CONNECT) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.wifi_not_connect);
            } else if (this.imageType == IMAGE_CODE_ERROR) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.cast_screen_code_error);
            } else if (this.imageType == IMAGE_FINISH_CAST) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.finish_cast_screen_tips);
            } else if (this.imageType == IMAGE_PLAY_CONTROL) {
                dialogLayout.setVisibility(View.GONE);
                micLayout.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);

            } else if (this.imageType == IMAGE_MIC_YES) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.microphone_yes);
                confirmButton.setVisibility(View.GONE);
            } else if (this.imageType == IMAGE_CAST_NO_CONNECT) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.cast_screen_no_connect);
            } else if (this.imageType == IMAGE_CAST_CONNECTING_HIDDEN) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.cast_screen_connecting);
                confirmButton.setVisibility(View.GONE);
            } else if (this.imageType == IMAGE_CAST_CONNECTING) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.cast_screen_connecting);
            } else if (this.imageType == IMAGE_SEARCH_BY_IP) {
                imageView.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                searchByIpLayout.setVisibility(View.VISIBLE);
            } else if (this.imageType == IMAGE_PLAY_LIST_EDIT) {
                imageView.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                editPlayListLayout.setVisibility(View.VISIBLE);
                closeImage.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
            } else if (this.imageType == IMAGE_PLAY_CONTROL_STATUS) {
                imageView.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                playControlLayout.setVisibility(View.VISIBLE);
                closeImage.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
                // Keeps only the part after the last slash, so /music/a.mp3 gives a.mp3. With no
                // slash, lastIndexOf returns -1, the start becomes 0 and the whole path is used.
                fileNameView.setText(context.getString(R.string.current_file_name_label_text) + DisplayApplication.sessionHolder.getCurrentFilePath().substring(DisplayApplication.sessionHolder.getCurrentFilePath().lastIndexOf("/") + 1));

                // Modes 0 to 4 map to fixed labels; any other byte leaves the text the layout
                // defines.
                switch (DisplayApplication.sessionHolder.getPlayMode()) {
                    case (byte) 0:
                        playModeView.setText(context.getString(R.string.play_mode_single_squence_label_text));
                        break;
                    case (byte) 1:
                        playModeView.setText(context.getString(R.string.play_mode_single_loop_label_text));
                        break;
                    case (byte) 2:
                        playModeView.setText(context.getString(R.string.play_mode_mutil_squence_label_text));
                        break;
                    case (byte) 3:
                        playModeView.setText(context.getString(R.string.play_mode_mutil_loop_label_text));
                        break;
                    case (byte) 4:
                        playModeView.setText(context.getString(R.string.play_mode_mix_label_text));
                        break;
                    default:
                        break;
                }

                // The interval value is shown as seconds with an s suffix after the label.
                intervalView.setText(context.getString(R.string.play_file_time_interval_label_text) + DisplayApplication.sessionHolder.getPlayInterval() + "s");
                // State 0 shows the now label. State 1 shows the last play time, or the never
                // label when the stored time is 0. Other states leave the line as laid out.
                if (DisplayApplication.sessionHolder.getPlayState() == 0) {
                    lastPlayTimeView.setText(context.getString(R.string.the_last_play_time_now_label_text));
                } else if (DisplayApplication.sessionHolder.getPlayState() == 1) {
                    if (DisplayApplication.sessionHolder.getLastPlayTime().longValue() == 0L) {
                        lastPlayTimeView.setText(context.getString(R.string.the_last_play_time_never_label_text));
                    } else {
                        Date date = new Date(DisplayApplication.sessionHolder.getLastPlayTime().longValue());
                        // Formats the stored epoch milliseconds in the default locale's date-time
                        // style.
                        DateFormat format = DateFormat.getDateTimeInstance();
                        lastPlayTimeView.setText(context.getString(R.string.the_last_play_time_label_text) + format.format(date));
                    }
                }

            } else if (this.imageType == IMAGE_TIME_SETTING) {
                imageView.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                timeSettingLayout.setVisibility(View.VISIBLE);
                closeImage.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
            }  else if (this.imageType == IMAGE_ULTRA_SONIC) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.icon_ultra_sonic);
                confirmButton.setVisibility(View.GONE);
            }

        } else if (LAYOUT_TWO_BUTTON == this.layoutMode) {
            lineVertical2.setVisibility(View.GONE);
            ignoreButton.setVisibility(View.GONE);
            // Only SUBTYPE_NONE and SUBTYPE_EDIT are handled; any other dialogType leaves both
            // buttons without click handlers from this method.
            if (dialogType == SUBTYPE_NONE) {
                if (this.imageType == IMAGE_NONE) {
                    imageView.setVisibility(View.GONE);
                } else if (this.imageType == IMAGE_WIFI_NOT_CONNECT) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.wifi_not_connect);
                }
                if (this.primaryListener != null) {
                    confirmButton.setOnClickListener(primaryListener);
                }

                // Without a secondary listener, cancel falls back to dismissing the dialog.
                if (this.secondaryListener != null) {
                    cancelButton.setOnClickListener(secondaryListener);
                } else {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CastDialog.this.dismiss();
                        }
                    });
                }
            } else if (dialogType == SUBTYPE_EDIT) {
                imageView.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
                if (this.primaryListener != null) {
                    confirmButton.setOnClickListener(primaryListener);
                }

                if (this.secondaryListener != null) {
                    cancelButton.setOnClickListener(secondaryListener);
                } else {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CastDialog.this.dismiss();
                        }
                    });
                }
            }
        } else if (dialogType == SUBTYPE_CLOSE) {
            imageView.setVisibility(View.GONE);
            if (this.primaryListener != null) {
                confirmButton.setOnClickListener(primaryListener);
            }

            if (this.secondaryListener != null) {
                cancelButton.setOnClickListener(secondaryListener);
            }
            if (this.ignoreListener != null) {
                ignoreButton.setOnClickListener(ignoreListener);
            } else {
                ignoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CastDialog.this.dismiss();
                    }
                });
            }
        }
        // Installed only if setMicListener ran before onCreate; setting the listener afterwards
        // does not add this handler.
        if (this.micListener != null) {
            micButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int eventAction = event.getAction();
                    // On press, the regular body reappears showing only the audio wave panel. The
                    // mic button switches to its pressed look and text, and the listener is told
                    // with the action code.
                    if (eventAction == MotionEvent.ACTION_DOWN) {
                        getDialogLayout(CastDialog.this).setVisibility(View.VISIBLE);
                        getCloseButton(CastDialog.this).setVisibility(View.GONE);
                        getAudioWaveLayout(CastDialog.this).setVisibility(View.VISIBLE);
                        getTitleView(CastDialog.this).setVisibility(View.GONE);
                        getImageView(CastDialog.this).setVisibility(View.GONE);
                        getContentView(CastDialog.this).setVisibility(View.GONE);
                        getConfirmButton(CastDialog.this).setVisibility(View.GONE);
                        getQuitButton(CastDialog.this).setVisibility(View.GONE);
                        getMicButton(CastDialog.this).setBackgroundResource(R.drawable.ripple_microphone_yes_btn);
                        getMicButton(CastDialog.this).setText(R.string.btn_microphone_yes_label_text);
                        getMicExitView(CastDialog.this).setVisibility(View.GONE);
                        getMicTipsView(CastDialog.this).setText(R.string.custom_dialog_content_finish_talk_label_text);
                        // The drawable is stored in micDrawable and then read back to set it below
                        // the button text.
                        setMicDrawable(CastDialog.this, getContext(CastDialog.this).getResources().getDrawable(R.drawable.mic_press_and_hold_yes));
                        getMicButton(CastDialog.this).setCompoundDrawablesWithIntrinsicBounds(null, null, null, getMicDrawable(CastDialog.this));
                        getMicListener(CastDialog.this).onMicAction(getMicButton(CastDialog.this), eventAction);

                    } else if (eventAction == MotionEvent.ACTION_UP) {
                        getDialogLayout(CastDialog.this).setVisibility(View.GONE);
                        getCloseButton(CastDialog.this).setVisibility(View.GONE);
                        getAudioWaveLayout(CastDialog.this).setVisibility(View.GONE);
                        getConfirmButton(CastDialog.this).setVisibility(View.GONE);
                        getQuitButton(CastDialog.this).setVisibility(View.VISIBLE);
                        getMicButton(CastDialog.this).setBackgroundResource(R.drawable.ripple_microphone_no_btn);
                        getMicButton(CastDialog.this).setText(R.string.btn_microphone_no_label_text);
                        getMicExitView(CastDialog.this).setVisibility(View.VISIBLE);
                        getMicTipsView(CastDialog.this).setText(R.string.custom_dialog_content_pressed_talk_label_text);
                        setMicDrawable(CastDialog.this, getContext(CastDialog.this).getResources().getDrawable(R.drawable.mic_press_and_hold_default));
                        getMicButton(CastDialog.this).setCompoundDrawablesWithIntrinsicBounds(null, null, null, getMicDrawable(CastDialog.this));
                        getMicListener(CastDialog.this).onMicAction(getMicButton(CastDialog.this), eventAction);
                    }
                    // Returning false passes each event on to the Button's own touch handling, so
                    // its press state and click processing still run.
                    return false;
                }
            });
        }
    }

    /**
     * Static helper used by the web dialog's positive button; the position argument is not used.
     */
    public static void dismissDialog(DialogInterface dialog, int position) {
        dialog.dismiss();
    }

    /**
     * Opens a separate AlertDialog holding a WebView with JavaScript and DOM storage enabled, a
     * wide viewport, and pinch zoom without on-screen zoom buttons. The dialog is shown before
     * loadUrl is called, and its show listener sizes the WebView to the window.
     */
    public final void loadWebPage(String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 创建WebView容器
        ViewGroup webContainer = new FrameLayout(context);

        WebView webView = new WebView(context);
        webView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webContainer.addView(webView);

        // After each page finishes loading, a new layout and redraw are requested so the view
        // reflects the page's size.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.requestLayout();
                view.invalidate();
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true); // 启用缩放
        settings.setDisplayZoomControls(false); // 隐藏缩放按钮

        // The dialog's title is a fixed string, not the URL that is loaded.
        builder.setView(webContainer)
                .setTitle("www.vendor.example/privacy.html")
                .setPositiveButton(R.string.confirm_btn_title, (dialog, which) -> {
                    dismissDialog(dialog, which);
                });

        AlertDialog dialog = builder.create();

        // 监听对话框显示事件，确保WebView适配完成
        dialog.setOnShowListener(dialogInterface -> {
            // 强制重新布局WebView
            fitWebViewToWindow(dialog, webView, dialogInterface);
        });

        dialog.show();

        // 加载URL
        webView.loadUrl(url);
    }

    /**
     * Stretches the dialog window to match its parent. Then it measures the WebView with exact
     * specs equal to the decor view's current width and height and lays it out from the origin.
     * Does nothing when the dialog has no window.
     */
    public static void fitWebViewToWindow(AlertDialog dialog, WebView webView, DialogInterface dialogInterface) {
        Window window = dialog.getWindow();
        if (window != null) {
            // 强制对话框全屏
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // 手动调整WebView尺寸
            int width = window.getDecorView().getWidth();
            int height = window.getDecorView().getHeight();

            webView.measure(
                    View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            );
            webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
        }
    }

    /**
     * Opens the privacy page bundled in the app's assets; the url argument does not change which
     * page loads.
     */
    public final void showPrivacy(String url) {
        loadWebPage("file:///android_asset/privacy.html");
    }

    /**
     * Installs a key listener that returns true for the release of the back key. This consumes the
     * key before the Dialog's own back handling, which acts on the release, so back does not close
     * the dialog. All other keys and actions pass through.
     */
    public void consumeBackKey() {
        this.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                return keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP;
            }
        });
    }

    /**
     * Needs onCreate to have bound the field.
     */
    public void setPlayListName(String name) {
        playListNameField.setText(name);
    }

    /**
     * Looks the view up again before writing, then puts the last-play label in front of the given
     * text.
     */
    public void setLastPlayTime(String time) {
        lastPlayTimeView = findViewById(R.id.tv_play_list_status_last_play_time);
        lastPlayTimeView.setText(context.getString(R.string.the_last_play_time_label_text) + time);
    }

    /**
     * The box's player state (PlaybackStatus.getStatus: 0 playing) on the play-list status line:
     * playing now, or stopped at this moment.
     */
    public void updateStatus(byte playState) {
        // The zero branch uses the cached lastPlayTimeView, so onCreate must have run. Any other
        // value is formatted as the current time and written through setLastPlayTime, which looks
        // the view up again.
        if (playState == 0) {
            lastPlayTimeView.setText(context.getString(R.string.the_last_play_time_now_label_text));
        } else {
            setLastPlayTime(DateFormat.getDateTimeInstance().format(new Date()));
        }
    }

    /**
     * Reuses the view's params when they already carry margins, otherwise wraps them in new
     * MarginLayoutParams. It then sets the margins and assigns the params back so the change takes
     * effect. The argument order is left, right, top, bottom and is reordered for setMargins.
     * Returns null for a null view.
     */
    public static ViewGroup.LayoutParams setViewMargins(View view, int left, int right, int top, int bottom) {
        if (null == view) {
            return null;
        }
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        final ViewGroup.MarginLayoutParams marginLayoutParams = (layoutParams instanceof ViewGroup.MarginLayoutParams) ? (ViewGroup.MarginLayoutParams) layoutParams : new ViewGroup.MarginLayoutParams(layoutParams);
        marginLayoutParams.setMargins(left, top, right, bottom);
        view.setLayoutParams(marginLayoutParams);
        return marginLayoutParams;
    }

    /**
     * Static accessors taking the dialog explicitly; the IP watcher and the mic touch handler read
     * the dialog's state through them.
     */
    public static Context getContext(CastDialog dialog) {
        return dialog.context;
    }

    public static void setMicDrawable(CastDialog dialog, Drawable drawable) {
        dialog.micDrawable = drawable;
    }

    public static void showPrivacyPolicy(CastDialog dialog, String str) {
        dialog.showPrivacy(str);
    }

    public static RelativeLayout getAudioWaveLayout(CastDialog dialog) {
        return dialog.audioWaveLayout;
    }

    public static ImageButton getCloseButton(CastDialog dialog) {
        return dialog.closeButton;
    }

    public static TextView getTitleView(CastDialog dialog) {
        return dialog.titleView;
    }

    public static ImageView getImageView(CastDialog dialog) {
        return dialog.imageView;
    }

    public static TextView getContentView(CastDialog dialog) {
        return dialog.contentView;
    }

    public static TextView getConfirmButton(CastDialog dialog) {
        return dialog.confirmButton;
    }

    public static ImageButton getQuitButton(CastDialog dialog) {
        return dialog.quitButton;
    }

    public static Button getMicButton(CastDialog dialog) {
        return dialog.micButton;
    }

    public static ImageView getMicExitView(CastDialog dialog) {
        return dialog.micExitView;
    }

    public static TextView getMicTipsView(CastDialog dialog) {
        return dialog.micTipsView;
    }

    public static Drawable getMicDrawable(CastDialog dialog) {
        return dialog.micDrawable;
    }

    public static LinearLayout getDialogLayout(CastDialog dialog) {
        return dialog.dialogLayout;
    }

    public static MicActionListener getMicListener(CastDialog dialog) {
        return dialog.micListener;
    }

    public static EditText getIpField1(CastDialog dialog) {
        return dialog.ipField1;
    }

    public static EditText getIpField2(CastDialog dialog) {
        return dialog.ipField2;
    }

    public static EditText getIpField3(CastDialog dialog) {
        return dialog.ipField3;
    }

    public static EditText getIpField4(CastDialog dialog) {
        return dialog.ipField4;
    }

    /**
     * Call before the dialog is first shown, since onCreate uses this to decide whether to install
     * the mic touch handler.
     */
    public void setMicListener(MicActionListener listener) {
        this.micListener = listener;
    }

    /**
     * Looks the view up again, then shows the label, the value and an s; for example, 5 ends in
     * 5s.
     */
    public void setIntervalText(String interval) {
        intervalView = findViewById(R.id.tv_play_list_status_play_file_interval_time);
        intervalView.setText(context.getString(R.string.play_file_time_interval_label_text) + interval + "s");
    }

    public void setFileName(String name) {
        fileNameView = findViewById(R.id.tv_play_list_status_play_file_name);
        fileNameView.setText(context.getString(R.string.current_file_name_label_text) + name);
    }

    /**
     * Unlike onCreate, which sets a mode label on its own, this puts a play-mode label in front of
     * the given mode text.
     */
    public void setPlayMode(String mode) {
        playModeView = findViewById(R.id.tv_play_list_status_play_mode);
        playModeView.setText(context.getString(R.string.play_mode_label_text) + mode);
    }

    /**
     * Shows the plain seconds value, so 30 becomes 30s.
     */
    public void setIntervalTime(int interval) {
        intervalTimeView = findViewById(R.id.tv_time_interval);
        intervalTimeView.setText(interval + "s");
    }

    /**
     * Shows whole hours and the remaining whole minutes of a duration in milliseconds, dropping
     * seconds. Example: 5,430,000 gives 5430000/3600000 = 1 and 5430000/60000 = 90, and 90 % 60 =
     * 30, so it shows 1h 30m with a trailing space.
     */
    public void setDuration(Long duration) {
        durationView = findViewById(R.id.tv_time_play_duration);
        durationView.setText(duration / 3600000 + "h " + duration / 60000 % 60 + "m ");
    }

    /**
     * Formats epoch milliseconds with medium date and medium time styles in the default locale.
     */
    public void setPlayback(Long playback) {
        playbackView = findViewById(R.id.tv_time_playback);
        Date date = new Date(playback.longValue());
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        playbackView.setText(format.format(date));
    }

    /**
     * Receives the mic button and the MotionEvent action: ACTION_DOWN on press and ACTION_UP on
     * release.
     */
    public interface MicActionListener {
        void onMicAction(View view, int event);
    }
}
