/*
 * Shows a remote-control screen with two panels chosen by tabs, a direction pad and a pair of
 * scroll buttons, and turns each tap into commands sent through ConnectionManager. onCreateView
 * inflates the layout, bindViews looks up every view and routes its clicks to onClick, and
 * switchMode shows the panel for the current mode. Button sizes are computed from the shown
 * panel's measured size: layoutCurrentPanel defers that work through runWhenLaidOut until the
 * panel has a non-zero size, and onConfigurationChanged repeats it after the next layout pass. The
 * one instance kept by getInstance holds mode across view recreations.
 */
package unnamed;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rennovex.andisplay.android.net.ConnectionManager;
import com.rennovex.quickshare.phone.R;

public class RemoteControlFragment extends Fragment implements View.OnClickListener{

    public static RemoteControlFragment instance = null;   //单例实现，方便调用

    //控制界面标签页
    public Context context;
    /**
     * Tapping either tab calls switchMode, and their selected state marks which panel is showing.
     */
    public TextView direction_tab,scroll_tab;

    public RelativeLayout direction_panel;
    public LinearLayout scroll_panel;
    /**
     * Square container of the direction pad, resized by layoutDirectionPanel to 92% of the panel's
     * shorter side.
     */
    public FrameLayout dpad_slot;

    //十字键控制按钮
    public ImageButton up_button , right_button , ok_button , down_button , left_button;

    //滚轮控制按钮
    public ImageView scroll_up_button , scroll_down_button;

    //功能控制按钮
    public Button return_button , homepage_button , keyboard_button ,
            voice_subtraction_button , silence_button , voice_plus_button;

    /**
     * Third argument of sendMouseControlEventCmd that opens, continues and closes one scroll
     * gesture; these three are static and not final, so a change reaches every instance.
     */
    public static int scrollStartType = 0x06;
    public static int scrollMoveType = 0x07;
    public static int scrollEndType = 0x08;
    public static final int MODE_DIRECTION = 0;
    public static final int MODE_SCROLL = 1;  //默认其他状态均为滚轮状态
    /**
     * The four DPAD ratios scale the pad's parts from the computed pad size, as traced in
     * layoutDirectionPanel.
     */
    public static final float DPAD_ICON_RATIO = 0.34f;
    public static final float DPAD_BUTTON_RATIO = 0.18f;
    public static final float DPAD_MARGIN_RATIO = 0.08f;
    public static final float DPAD_PADDING_RATIO = 0.04f;
    /**
     * Scroll button sizes in dp, turned into pixels with the screen density in layoutScrollPanel:
     * 120 is the preferred size, 56 the floor and 2 the gap between the two buttons.
     */
    public static final float SCROLL_MAX_DP = 120f;
    public static final float SCROLL_GAP_DP = 2f;
    public static final float SCROLL_MIN_DP = 56f;
    /**
     * Set in bindViews, so every command sent from onClick depends on the view having been created
     * first.
     */
    public ConnectionManager mConnectionManager;
    public static boolean enabled = false;
    public int mode = MODE_DIRECTION;  //默认一开始是十字键控制模式

    /**
     * Creates the fragment on the first call and returns that same object until it is destroyed,
     * so its fields and the current mode persist between uses.
     */
    public static RemoteControlFragment getInstance(){  //单例实现，方便调用
        if (instance == null)instance = new RemoteControlFragment();
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Kept so that onClick can build KeyboardDialog with it.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field only while it still points here keeps a newer instance from
        // getInstance from being dropped.
        if (instance == this) instance = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //创建视图
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_keyboard_control, container, false);
        // bindViews must run before switchMode, which reads the tab and panel fields it fills.
        bindViews(view);
        // Reapplies the mode kept on this object, so a recreated view opens on the tab chosen
        // last.
        switchMode(mode);
        return view;
    }

    //为方便界面设计，减少布局嵌套和复杂程度，将所有触摸动作监听器注册均在此对象进行
    @Override
    public void onClick(View view) {
        // Clicks are matched by view id: the tabs change mode, the pad and function buttons each
        // send one fixed code through sendControlEventCmd, and the keyboard button opens a dialog.
        if (view.getId() ==  R.id.tv_tab_direction){
            switchMode(MODE_DIRECTION);
        }else if (view.getId() ==  R.id.tv_tab_scroll){
            switchMode(MODE_SCROLL);
        }else if (view.getId() == R.id.ib_up){
            mConnectionManager.sendControlEventCmd(19);
        }else if (view.getId() == R.id.ib_right){
            mConnectionManager.sendControlEventCmd(22);
        }else if (view.getId() == R.id.ib_ok){
            mConnectionManager.sendControlEventCmd(23);
        }else if (view.getId() == R.id.ib_down){
            mConnectionManager.sendControlEventCmd(20);
        }else if (view.getId() == R.id.ib_left){
            mConnectionManager.sendControlEventCmd(21);
        }else if (view.getId() == R.id.scroll_up_button){
            // One tap plays a whole scroll gesture: a start event at 0, 18 move events whose
            // second value rises by 1 up to 13, then by 3 up to 25, then to 27, and an end event
            // at 0, twenty calls in all.
            mConnectionManager.sendMouseControlEventCmd(0,0,scrollStartType);
            mConnectionManager.sendMouseControlEventCmd(0,1,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,2,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,3,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,4,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,5,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,6,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,7,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,8,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,9,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,10,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,11,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,12,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,13,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,16,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,19,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,22,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,25,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,27,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,0,scrollEndType);
        }else if (view.getId() == R.id.scroll_down_button){
            // The same gesture as the scroll-up button, with every move value negated.
            mConnectionManager.sendMouseControlEventCmd(0,0,scrollStartType);
            mConnectionManager.sendMouseControlEventCmd(0,-1,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,-2,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,-3,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,-4,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,-5,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,-6,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,-7,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,-8,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,-9,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,-10,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,-11,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,-12,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,-13,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,-16,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,-19,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,-22,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,-25,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,-27,scrollMoveType);
            mConnectionManager.sendMouseControlEventCmd(0,0,scrollEndType);
        }else if (view.getId() == R.id.btn_function_remote_control_return){
            mConnectionManager.sendControlEventCmd(4);
        }else if (view.getId() == R.id.btn_function_remote_control_home_page){
            mConnectionManager.sendControlEventCmd(3);
        }else if (view.getId() == R.id.btn_function_remote_control_keyboard){
            // A new dialog is built on each tap from the context stored in onAttach and the
            // current activity.
            KeyboardDialog keyboardDialog = new KeyboardDialog(context, getActivity(), mConnectionManager);
            keyboardDialog.show();
        }else if (view.getId() == R.id.btn_function_remote_control_volume_sub){
            mConnectionManager.sendControlEventCmd(25);
        }else if (view.getId() == R.id.btn_function_remote_control_silence){
            mConnectionManager.sendControlEventCmd(164);
        }else if (view.getId() == R.id.btn_function_remote_control_volume_add){
            mConnectionManager.sendControlEventCmd(24);
        }
    }

    public final void bindViews(View view) {
        // Fetched again each time a view is created, so onClick uses whatever
        // ConnectionManager.getInstance returned at that point.
        mConnectionManager = ConnectionManager.getInstance();

        direction_tab = view.findViewById(R.id.tv_tab_direction);
        scroll_tab = view.findViewById(R.id.tv_tab_scroll);
        direction_panel = view.findViewById(R.id.rl_direction_panel);
        scroll_panel = view.findViewById(R.id.ll_scroll_panel);
        dpad_slot = view.findViewById(R.id.fl_dpad_slot);

        direction_tab.setOnClickListener(this);
        scroll_tab.setOnClickListener(this);

        up_button = view.findViewById(R.id.ib_up);
        up_button.setOnClickListener(this);
        right_button = view.findViewById(R.id.ib_right);
        right_button.setOnClickListener(this);
        ok_button = view.findViewById(R.id.ib_ok);
        ok_button.setOnClickListener(this);
        down_button = view.findViewById(R.id.ib_down);
        down_button.setOnClickListener(this);
        left_button = view.findViewById(R.id.ib_left);
        left_button.setOnClickListener(this);

        scroll_up_button = view.findViewById(R.id.scroll_up_button);
        scroll_up_button.setOnClickListener(this);
        scroll_down_button = view.findViewById(R.id.scroll_down_button);
        scroll_down_button.setOnClickListener(this);

        return_button = view.findViewById(R.id.btn_function_remote_control_return);
        return_button.setOnClickListener(this);
        homepage_button = view.findViewById(R.id.btn_function_remote_control_home_page);
        homepage_button.setOnClickListener(this);
        keyboard_button = view.findViewById(R.id.btn_function_remote_control_keyboard);
        keyboard_button.setOnClickListener(this);
        voice_subtraction_button = view.findViewById(R.id.btn_function_remote_control_volume_sub);
        voice_subtraction_button.setOnClickListener(this);
        silence_button = view.findViewById(R.id.btn_function_remote_control_silence);
        silence_button.setOnClickListener(this);
        voice_plus_button = view.findViewById(R.id.btn_function_remote_control_volume_add);
        voice_plus_button.setOnClickListener(this);
    }

    /**
     * The panel not shown is set to GONE so it takes no space, and layoutCurrentPanel then sizes
     * the one now visible.
     */
    public final void switchMode(int m) {
        mode = m;
        boolean isDirection = mode == MODE_DIRECTION;
        direction_tab.setSelected(isDirection);
        scroll_tab.setSelected(!isDirection);
        direction_panel.setVisibility(isDirection ? View.VISIBLE : View.GONE);
        scroll_panel.setVisibility(isDirection ? View.GONE : View.VISIBLE);
        layoutCurrentPanel();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View root = getView();
        if (root == null) return;
        // Only the panel for the current mode is watched, since the other one is GONE.
        final View target = mode == MODE_DIRECTION ? direction_panel : scroll_panel;
        if (target == null) return;
        ViewTreeObserver vto = target.getViewTreeObserver();
        // One-shot listener: it removes itself on the first layout after the change, so
        // layoutCurrentPanel reads sizes from the new configuration.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutCurrentPanel();
            }
        });
        // Forces a layout pass so the listener above fires even when nothing else would start one.
        root.requestLayout();
    }

    public final void layoutCurrentPanel() {
        if (mode == MODE_DIRECTION) {
            postDirectionLayout();
        } else {
            postScrollLayout();
        }
    }

    public final void postDirectionLayout() {
        // Returns without doing anything while the views are not bound yet, for example before
        // onCreateView has run.
        if (direction_panel == null || dpad_slot == null) return;
        runWhenLaidOut(direction_panel, new Runnable() {
            @Override
            public void run() {
                layoutDirectionPanel();
            }
        });
    }

    public final void postScrollLayout() {
        if (scroll_panel == null || scroll_up_button == null || scroll_down_button == null) return;
        runWhenLaidOut(scroll_panel, new Runnable() {
            @Override
            public void run() {
                layoutScrollPanel();
            }
        });
    }

    // Runs the action once the view has a non-zero size
    public final void runWhenLaidOut(final View target, final Runnable action) {
        // When the view is already sized, the action is posted to the view's queue rather than run
        // at once, so it runs after the current work.
        if (target.getWidth() > 0 && target.getHeight() > 0) {
            target.post(action);
            return;
        }
        ViewTreeObserver vto = target.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes that still report a zero size are ignored, and the listener stays
                // registered until a sized pass arrives.
                if (target.getWidth() <= 0 || target.getHeight() <= 0) {
                    return;
                }
                // Removing the listener before running keeps the action to one call even if the
                // action itself causes another layout.
                target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.run();
            }
        });
        // Requests a pass so the listener gets a chance to fire.
        target.requestLayout();
    }

    public final void layoutDirectionPanel() {
        if (direction_panel == null || dpad_slot == null) return;
        // The action runs some time after it was scheduled, so by then the fragment may be
        // detached or the mode switched; either case skips the resize.
        if (!isAdded() || direction_panel.getVisibility() != View.VISIBLE) return;

        int pw = direction_panel.getWidth();
        int ph = direction_panel.getHeight();
        if (pw <= 0 || ph <= 0) return;

        // The pad is a square of 92% of the panel's shorter side; a 1000 by 800 panel gives size
        // 736, and below that an icon of 250, a button of 132, a margin of 59 and a padding of 29
        // pixels.
        int size = (int) (Math.min(pw, ph) * 0.92f);
        if (size <= 0) return;

        ViewGroup.LayoutParams slotLp = dpad_slot.getLayoutParams();
        slotLp.width = size;
        slotLp.height = size;
        dpad_slot.setLayoutParams(slotLp);

        int iconPx = Math.round(size * DPAD_ICON_RATIO);
        int buttonSize = Math.round(size * DPAD_BUTTON_RATIO);
        int marginPx = Math.round(size * DPAD_MARGIN_RATIO);
        int paddingPx = Math.round(size * DPAD_PADDING_RATIO);

        // The centre button is a square of iconPx with its margins cleared.
        applyOkButtonLayout(ok_button, iconPx, paddingPx);
        // Up and down are buttonSize wide and three quarters of it high (132 by 99 in the
        // example), left and right the reverse; up gets a bottom margin, down a top margin, left
        // an end margin and right a start margin.
        applyButtonLayout(up_button, buttonSize, Math.round(buttonSize * 0.75f), paddingPx, 0, 0, 0, marginPx);
        applyButtonLayout(down_button, buttonSize, Math.round(buttonSize * 0.75f), paddingPx, 0, marginPx, 0, 0);
        applyButtonLayout(left_button, Math.round(buttonSize * 0.75f), buttonSize, paddingPx, 0, 0, marginPx, 0);
        applyButtonLayout(right_button, Math.round(buttonSize * 0.75f), buttonSize, paddingPx, marginPx, 0, 0, 0);
    }

    public final void layoutScrollPanel() {
        if (scroll_panel == null || scroll_up_button == null || scroll_down_button == null) return;
        if (!isAdded() || scroll_panel.getVisibility() != View.VISIBLE) return;

        int pw = scroll_panel.getWidth();
        int ph = scroll_panel.getHeight();
        if (pw <= 0 || ph <= 0) return;

        // Turns the dp constants into pixels; at density 2 that gives a preferred size of 240, a
        // gap of 4 and a floor of 112.
        float density = getResources().getDisplayMetrics().density;
        int defaultBtnSize = Math.round(SCROLL_MAX_DP * density);
        int gapPx = Math.round(SCROLL_GAP_DP * density);
        int minBtnPx = Math.round(SCROLL_MIN_DP * density);

        // Each button may take half of 92% of the height less the gap and 45% of the width; a 600
        // by 500 panel gives 228 and 270, so btnSize is min(240, 228) = 228.
        int heightLimit = (int) ((ph * 0.92f - gapPx) / 2.0f);
        int widthLimit = (int) (pw * 0.45f);
        int btnSize = Math.min(defaultBtnSize, Math.min(heightLimit, widthLimit));

        // When the limits fall below the floor the floor wins: a panel 200 pixels high gives a
        // heightLimit of 90, so btnSize becomes max(112, 90) = 112.
        if (btnSize < minBtnPx) {
            btnSize = Math.max(minBtnPx, Math.min(heightLimit, widthLimit));
        }
        if (btnSize <= 0) return;

        int totalH = btnSize * 2 + gapPx;
        // If the two buttons and the gap are taller than the panel, the gap shrinks but not below
        // 0; in the 200-pixel case 2 times 112 already exceeds 200, so the gap becomes 0.
        if (totalH > ph) {
            gapPx = Math.max(0, ph - btnSize * 2);
        }

        applyScrollButtonLayout(scroll_up_button, btnSize, 0);
        // The gap is applied as the lower button's top margin, so it sits between the two buttons.
        applyScrollButtonLayout(scroll_down_button, btnSize, gapPx);
    }

    public final void applyButtonLayout(ImageButton button, int width, int height, int padding,
                                    int startMargin, int topMargin, int endMargin, int bottomMargin) {
        if (button == null) return;
        button.setPadding(padding, padding, padding, padding);
        // The cast requires the button's parent to be a RelativeLayout; start and end margins
        // follow the layout direction.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) button.getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp.setMarginStart(startMargin);
        lp.topMargin = topMargin;
        lp.setMarginEnd(endMargin);
        lp.bottomMargin = bottomMargin;
        button.setLayoutParams(lp);
    }

    public final void applyOkButtonLayout(ImageButton button, int size, int padding) {
        if (button == null) return;
        button.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) button.getLayoutParams();
        lp.width = size;
        lp.height = size;
        // Clears any margins set earlier, so the centre button keeps none.
        lp.setMargins(0, 0, 0, 0);
        button.setLayoutParams(lp);
    }

    /**
     * There is no null check here; the callers check both scroll buttons first, and the cast
     * requires a LinearLayout parent.
     */
    public final void applyScrollButtonLayout(ImageView button, int size, int topMargin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
        lp.width = size;
        lp.height = size;
        lp.topMargin = topMargin;
        // The bottom margin is reset so that the only space between the buttons is the top margin
        // passed in.
        lp.bottomMargin = 0;
        button.setLayoutParams(lp);
    }
}
