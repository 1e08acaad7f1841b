/*
 * Builds two overlay windows with the WindowManager: a full-screen drawing layer holding a
 * SketchView, and a small draggable menu window. The constructor adds the drawing window first and
 * then the menu, and both start hidden. showMenu reveals the menu. The open button shows the
 * drawing layer, the clear button wipes and hides it, and hideMenu hides both. The menu swaps a
 * tools panel with a stroke picker, and onDrawChanged folds the picker away. The expanded flag and
 * containerParams are state shared by the listeners.
 */
package com.rennovex.andisplay.android.mark;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.rennovex.andisplay.android.R;

import java.util.ArrayList;

public class FloatMark extends View implements SketchView.OnDrawChangedListener {

    /**
     * Set true by the open button and false by the clear button. closeSketch does nothing while it
     * is false, so hideMenu before opening only hides the menu.
     */
    private boolean expanded = false;
	private LinearLayout menuLayout;
    private Button openButton;
    private Button closeButton;
    private Button colorButton;
    private View toolsPanel;
    private RadioGroup strokeGroup;
    private View expandedPanel;
	View sketchLayout;
    private SketchView sketchView;
	WindowManager.LayoutParams containerParams;
	private WindowManager.LayoutParams sketchParams;
	WindowManager windowManager;
	LinearLayout container;
	/**
	 * Stroke colour used when the blue option is picked.
	 */
	static final int defaultColor = Color.parseColor("#ff33b5e5");

	public FloatMark(Context context) {
		super(context);
		initWindow(context);
	}

	public void setStrokeColor(int color){
		sketchView.setStrokeColor(color);
	}

	private void initMenu(Context context) {
		// Window params for the menu. The drag listener later rewrites x, y and gravity in place.
		containerParams = new WindowManager.LayoutParams(); 
		// TYPE_APPLICATION_OVERLAY from Android O on, TYPE_PHONE on older versions, for both
		// windows.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			containerParams.type =WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY; 
		}else{
			containerParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		containerParams.format = PixelFormat.RGBA_8888; 
		// The menu never takes focus, so key input stays with the window underneath.
		containerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// With x and y at 0 this pins the menu to the top-right corner until the first drag
		// switches gravity.
		containerParams.gravity = Gravity.TOP|Gravity.RIGHT;		 
		containerParams.x = 0;
		containerParams.y = 0;
		containerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		containerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		container = new LinearLayout(context);
		LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(containerLayoutParams);
		container.setOrientation(LinearLayout.VERTICAL);
		// The empty container is attached now and hidden at the end of this method, so nothing
		// appears until showMenu.
		windowManager.addView(container, containerParams);

		menuLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.sketch_menu_layout, null,false);
		expandedPanel = menuLayout.findViewById(R.id.sketch_expanded_panel);
		openButton = (Button) menuLayout.findViewById(R.id.sketch_menu_open);
        closeButton = (Button) menuLayout.findViewById(R.id.sketch_menu_clear);
        colorButton = (Button) menuLayout.findViewById(R.id.sketch_menu_color);
        toolsPanel = menuLayout.findViewById(R.id.sketch_tools_panel);

        strokeGroup = (RadioGroup) menuLayout.findViewById(R.id.stroke_group);
        strokeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				// Colour picks use stroke type 2 and the eraser switches to type 1. The orange
				// option draws Color.RED, and the eraser keeps that red too. After any pick the
				// picker closes and the tools panel returns.
				sketchView.setStrokeType(2);
				int strokeColor = Color.RED;
				if(i == R.id.sketch_stroke_orange){
					colorButton.setBackgroundResource(R.drawable.bg_oval_red);
				} else if(i == R.id.sketch_stroke_green){
					strokeColor = Color.GREEN;
					colorButton.setBackgroundResource(R.drawable.bg_oval_green);
				} else if(i == R.id.sketch_stroke_blue){
					strokeColor = defaultColor;
					colorButton.setBackgroundResource(R.drawable.bg_oval_blue);
				} else if(i == R.id.sketch_stroke_eraser){
					sketchView.setStrokeType(1);
					colorButton.setBackgroundResource(R.drawable.bg_oval_white);
				}
				sketchView.setStrokeColor(strokeColor);
                toolsPanel.setVisibility(View.VISIBLE);
                strokeGroup.setVisibility(View.GONE);
			}
		});
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openButton.setVisibility(View.GONE);
                expandedPanel.setVisibility(View.VISIBLE);
                showSketch();
                expanded = true;
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears and hides the drawing layer, then drops the flag so a second clear is a
                // no-op.
                closeSketch();
                expanded = false;
            }
        });

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolsPanel.setVisibility(View.GONE);
                strokeGroup.setVisibility(View.VISIBLE);	
            }
        });

        // One drag listener is shared by the menu and its buttons. It returns false, so the click
        // listeners still fire.
        menuLayout.setOnTouchListener(touchListener);
        openButton.setOnTouchListener(touchListener);
        closeButton.setOnTouchListener(touchListener);
        expandedPanel.setOnTouchListener(touchListener);
        colorButton.setOnTouchListener(touchListener);
		container.addView(menuLayout);
		container.setVisibility(View.GONE);
	}

	private void initSketchData() {
		SketchData sketchData = new SketchData();
		ArrayList<SketchData> sketchDataList = new ArrayList<SketchData>();
		sketchDataList.add(sketchData);
		// Only the single SketchData reaches the view.
		sketchView.setSketchData(sketchData);

	}
	
	private void closeSketch() {
		if(expanded && sketchLayout != null){
            sketchLayout.setVisibility(View.GONE);
			if(sketchView != null){
                sketchView.clearDrawing();
                sketchView.resetDrawing();
			}			
			// Pushes the visibility change to the overlay window.
			windowManager.updateViewLayout(sketchLayout, sketchParams);
			openButton.setVisibility(View.VISIBLE);
			colorButton.setBackgroundResource(R.drawable.bg_oval_red);
			toolsPanel.setVisibility(View.VISIBLE);
			strokeGroup.setVisibility(View.GONE);
            expandedPanel.setVisibility(View.GONE);
            // Restores the orange choice. When the selection actually changes, the checked
            // listener runs again and resets the stroke to type 2 in red.
            strokeGroup.check(R.id.sketch_stroke_orange);
		}
	}

	protected void initWindow(Context context) {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The drawing window is added before the menu window. Both calls need windowManager, which
		// must be set first.
		initSketch(context);
		initMenu(context);
	}
	
	public void showSketch(){
		sketchLayout.setVisibility(View.VISIBLE);
		windowManager.updateViewLayout(sketchLayout, sketchParams);
	}

	public void initSketch(Context context) {
        sketchLayout = LayoutInflater.from(context).inflate(R.layout.sketch_view_layout, null,false);
        sketchView = (SketchView)sketchLayout.findViewById(R.id.sketch);
        initSketchData();
        sketchView.setEditMode(1);
        sketchView.setOnDrawChangedListener(this);
        sketchParams = new WindowManager.LayoutParams();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			sketchParams.type =WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY; 
		}else{
			sketchParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
        sketchParams.format = PixelFormat.RGBA_8888; 
        // Full-screen and unfocusable. NO_LIMITS lets the window extend past the screen, and
        // SPLIT_TOUCH allows touches to be split across windows.
        sketchParams.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
        sketchParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        sketchParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        sketchParams.x = 0;
        sketchParams.y = 0;
        sketchParams.gravity =  Gravity.TOP|Gravity.LEFT;
        // The drawing window is attached hidden and is shown only by showSketch.
        sketchLayout.setVisibility(View.GONE);
        windowManager.addView(sketchLayout, sketchParams);
    }

	public void hideMenu(){
		container.setVisibility(View.GONE);
		// Also wipes any open drawing, because closeSketch clears the SketchView.
		closeSketch();
	}

	@Override
	public void onDrawChanged() {
        // When drawing changes while the picker is open, the picker collapses back to the tools
        // panel.
        if(strokeGroup.getVisibility() == View.VISIBLE) {
            toolsPanel.setVisibility(View.VISIBLE);
            strokeGroup.setVisibility(View.GONE);
        }
	}
	
	// Drags the floating menu window with the finger
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		// Finger and window positions captured at ACTION_DOWN. ACTION_MOVE measures offsets from
		// these.
		float downRawX;
		float downRawY;
		int[] downLocation = new int[2];

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				container.getLocationOnScreen(downLocation);
				break;
			case MotionEvent.ACTION_MOVE:
				// New position is the window origin at touch-down plus the finger's travel. For
				// example, a container at (500, 40) with the finger down at (520, 60) and moved to
				// (480, 100) goes to (460, 80).
				containerParams.x = (int) (downLocation[0]+(event.getRawX()-downRawX));
				containerParams.y = (int) (downLocation[1]+(event.getRawY()-downRawY));
				// Switching to LEFT|TOP makes x and y count from the top-left, which matches the
				// screen coordinates used above.
				containerParams.gravity = Gravity.LEFT | Gravity.TOP;
				windowManager.updateViewLayout(container, containerParams);
				break;
			}
			return false;
		}
	};

	public void showMenu() {
		container.setVisibility(View.VISIBLE);
	}
}
