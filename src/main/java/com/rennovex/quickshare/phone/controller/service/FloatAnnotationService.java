/*
 * Runs an on-screen annotation overlay as two system windows. The first is a drawing window
 * holding LocalAnnotationDrawView, added with zero size in onCreate. The second is a draggable
 * floating button window, added on the first onStartCommand. Tapping the floating button toggles
 * drawing: it either enlarges the drawing window to fill the screen and shows the privacy toggle
 * and palette, or clears the strokes and shrinks the window to 1x1. The privacy button sets mute
 * and lock state on the ScreenShareController2 instance and also toggles drawing. The palette
 * buttons change the draw view's paint, and the fields drawing, paintMenuOpen and isPrivate carry
 * UI state between clicks until onDestroy removes both windows.
 */
package com.rennovex.quickshare.phone.controller.service;

import androidx.annotation.Nullable;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.customView.LocalAnnotationDrawView;

import unnamed.ScreenShareController2;

/**
 * <p>
 * 画图服务
 * </p>
 */
public class FloatAnnotationService extends Service implements View.OnTouchListener, View.OnClickListener {
	
	private static final String TAG = "FloatAnnotationService";
	// float view:
	private WindowManager floatWindowManager;
	private LayoutParams floatLayoutParams;
	private View floatView;
	private ImageView ivClose;
	
	//draw view
	private WindowManager drawWindowManager;
	private LayoutParams drawLayoutParams;
	private View drawView;
	
	/**
	 * Static, so other code can see whether the service is alive. It is set true in
	 * initFloatParams during onCreate and false in onDestroy.
	 */
	public static boolean isRunning;
	/**
	 * Natural size of ivClose, measured in addFloatView; onTouch uses it to centre the icon under
	 * the finger.
	 */
	private int buttonWidth;
	private int buttonHeight;
	/**
	 * Last translation applied by onTouch, used as the start value of the next 50 ms animation.
	 */
	private int lastX = 0;
	private int lastY = 0;
	private boolean drawing = false;
	/**
	 * When true, the next tap on a palette button expands all four tools. When false, the tap
	 * keeps that tool and collapses the palette to it alone. Toggling drawing does not reset this
	 * field.
	 */
	private boolean paintMenuOpen = true;
	/**
	 * Mirrors the state last sent to privacySettings and selects the icon shown in ivPrivacy.
	 */
	private boolean isPrivate = false;
	
	private LocalAnnotationDrawView annotationDrawView;
	private ImageView ivPrivacy;
	private LinearLayout llOpenDraw;
	private ImageView ivPaintRed, ivPaintGreen, ivPaintBlue;
	private ImageView ivEraser;
	
	private ScreenShareController2 privacySettings;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Order matters. addDrawView creates the annotationDrawView the click handlers use, and
		// initFloatParams prepares floatWindowManager and floatLayoutParams. privacySettings must
		// also be set before onStartCommand calls addFloatView, which reads it.
		addDrawView();
		initFloatParams();
		privacySettings = ScreenShareController2.getInstance(DisplayApplication.appContext);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
		// The null checks cover a service destroyed before onStartCommand added the float view.
		if (floatWindowManager != null && floatView != null) {
			floatWindowManager.removeViewImmediate(floatView);
		}
		
		if (drawWindowManager != null && drawView != null) {
			drawWindowManager.removeViewImmediate(drawView);
		}
	}
	
	private void addDrawView() {
		drawWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		drawLayoutParams = new LayoutParams();
		// From API 26, TYPE_PHONE cannot be used for app overlays, so TYPE_APPLICATION_OVERLAY is
		// chosen there. Both types need the draw-over-other-apps permission.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			//兼容8.0以上
			drawLayoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			//8.0以下使用原方法
			drawLayoutParams.type = LayoutParams.TYPE_PHONE;
		}
		drawLayoutParams.format = PixelFormat.RGBA_8888;
		drawLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// Not focusable and not touch modal: the window takes no key focus, and touches outside
		// its bounds go to the windows behind it.
		drawLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// Starts at 0x0, so the drawing layer is attached but covers nothing until drawing is
		// switched on.
		drawLayoutParams.width = 0;
		drawLayoutParams.height = 0;
		drawLayoutParams.x = 0;
		drawLayoutParams.y = 0;
		drawView = LayoutInflater.from(this).inflate(R.layout.custom_view_float_annotation_draw, null);
		annotationDrawView = drawView.findViewById(R.id.local_annotation_draw_view);
		drawWindowManager.addView(drawView, drawLayoutParams);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on every start request; the null check adds the float window only
		// once per service instance.
		if (floatView == null) {
			addFloatView();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private void initFloatParams() {
		isRunning = true;
		floatWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		floatLayoutParams = new LayoutParams();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			//兼容8.0以上
			floatLayoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			//8.0以下使用原方法
			floatLayoutParams.type = LayoutParams.TYPE_PHONE;
		}
		floatLayoutParams.format = PixelFormat.RGBA_8888;
		floatLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		
		floatLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
		
		floatLayoutParams.width = LayoutParams.WRAP_CONTENT;
		floatLayoutParams.height = LayoutParams.WRAP_CONTENT;
		// Both orientation branches compute the same value: x starts at the larger of the
		// display's width and height, pushing the button toward the right edge. For a 1080x2400
		// display, x is 2400 in either orientation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels) {
				floatLayoutParams.x = getResources().getDisplayMetrics().widthPixels;
			} else {
				floatLayoutParams.x = getResources().getDisplayMetrics().heightPixels;
			}
		} else {
			if (getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels) {
				floatLayoutParams.x = getResources().getDisplayMetrics().widthPixels;
			} else {
				floatLayoutParams.x = getResources().getDisplayMetrics().heightPixels;
			}
		}
		floatLayoutParams.y = 0;
	}
	
	private void addFloatView() {
		floatView = LayoutInflater.from(this).inflate(R.layout.custom_view_float_annotation, null);
		ivClose = floatView.findViewById(R.id.iv_close_draw);

		ivPrivacy = floatView.findViewById(R.id.iv_private_and_public);

		ivPrivacy.setOnClickListener(this);
		// Syncs the privacy toggle with the stream when the window is built. A running stream
		// starts muted with the private icon; otherwise the stream is unmuted and the public icon
		// shows.
		if (privacySettings.isStreaming()) {
			privacySettings.setMuted(true);
			ivPrivacy.setImageResource(R.drawable.button_private);
			isPrivate = true;
		} else {
			privacySettings.setMuted(false);
			ivPrivacy.setImageResource(R.drawable.button_public);
			isPrivate = false;
		}

		// The window is not laid out yet, so ivClose is measured with UNSPECIFIED specs to read
		// its natural size.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		ivClose.measure(w, h);
		buttonWidth = ivClose.getMeasuredWidth();
		buttonHeight = ivClose.getMeasuredHeight();

		llOpenDraw = floatView.findViewById(R.id.ll_open_draw);

		ivPaintRed = floatView.findViewById(R.id.iv_paint_red);

		ivPaintRed.setOnClickListener(this);

		ivPaintGreen = floatView.findViewById(R.id.iv_paint_green);

		ivPaintGreen.setOnClickListener(this);

		ivPaintBlue = floatView.findViewById(R.id.iv_paint_blue);

		ivPaintBlue.setOnClickListener(this);

		ivEraser = floatView.findViewById(R.id.iv_eraser);

		ivEraser.setOnClickListener(this);

		// The drag listener returns false, so the view's own touch handling still runs and
		// delivers the click below, unless a drag turned the up event into a cancel.
		floatView.setOnTouchListener(new TouchDragListener());
		floatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning drawing off: hide the controls, erase the strokes and shrink the draw
				// window to 1x1, so it no longer covers the apps below but stays attached for the
				// next toggle.
				if (drawing) {
					ivClose.setImageResource(R.drawable.annotation_paint_off);
					ivPrivacy.setVisibility(View.GONE);
					llOpenDraw.setVisibility(View.GONE);

					annotationDrawView.clearDrawing();
					drawLayoutParams.width = 1;
					drawLayoutParams.height = 1;
					drawWindowManager.updateViewLayout(drawView, drawLayoutParams);
					drawing = false;
				} else {
					// Turning drawing on resets to the red pen. Eraser mode and its transfer mode
					// are cleared, a width of 80 is first replaced by defaultStrokeWidth, and the
					// width is then set to 10.
					LocalAnnotationDrawView.isErasing = false;
					annotationDrawView.paint.setXfermode(null);
					if (annotationDrawView.paint.getStrokeWidth() == 80.0F) {
						annotationDrawView.paint.setStrokeWidth(LocalAnnotationDrawView.defaultStrokeWidth);
					}
					annotationDrawView.paint.setColor(Color.RED);
					annotationDrawView.paint.setStrokeWidth(10.0F);

					ivClose.setImageResource(R.drawable.annotation_paint_on);
					ivPrivacy.setVisibility(View.VISIBLE);
					llOpenDraw.setVisibility(View.VISIBLE);

					// Only the red tool shows, matching the pen just chosen; the other tools
					// appear when the palette is expanded.
					ivPaintRed.setVisibility(View.VISIBLE);
					ivPaintGreen.setVisibility(View.GONE);
					ivPaintBlue.setVisibility(View.GONE);
					ivEraser.setVisibility(View.GONE);
					// MATCH_PARENT lets the drawing window cover the screen so it receives the
					// strokes.
					drawLayoutParams.width = LayoutParams.MATCH_PARENT;
					drawLayoutParams.height = LayoutParams.MATCH_PARENT;
					annotationDrawView = drawView.findViewById(R.id.local_annotation_draw_view);
					annotationDrawView.startDrawing();
					drawWindowManager.updateViewLayout(drawView, drawLayoutParams);
					drawing = true;
				}
			}
		});
		floatWindowManager.addView(floatView, floatLayoutParams);
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Moves ivClose by translation inside the window instead of moving the window, and
		// performs ivClose's click on release. With rawX 500 and buttonWidth 100, translationX
		// animates from lastX to 450.
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// 松手判断是否移动了，没移动，执行点击
				ivClose.performClick();
				break;
			case MotionEvent.ACTION_MOVE:
				int on_Move_X = (int) event.getRawX() - buttonWidth / 2;
				int on_Move_Y = (int) event.getRawY() - buttonHeight / 2 - 36;
				
				ObjectAnimator imgAnim = ObjectAnimator.ofFloat(ivClose, "translationX", lastX, on_Move_X);
				imgAnim.setDuration(50);
				ObjectAnimator anim3 = ObjectAnimator.ofFloat(ivClose, "translationY", lastY, on_Move_Y);
				anim3.setDuration(50);
				AnimatorSet mAnimatorSet = new AnimatorSet();
				mAnimatorSet.play(imgAnim);
				mAnimatorSet.play(anim3);
				mAnimatorSet.start();
				lastX = on_Move_X;
				lastY = on_Move_Y;
				break;
		}
		// Returning true consumes every event passed to this listener.
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// Besides switching privacy, this branch toggles drawing, showing or hiding the drawing
		// controls and resizing the draw window.
		if (v.getId() == R.id.iv_private_and_public) {
			if (!isPrivate) {
				privacySettings.setMuted(true);
				// Private mode mutes and sets lock state 1; public mode unmutes and sets lock
				// state 0.
				privacySettings.setLockState(1);
				ivPrivacy.setImageResource(R.drawable.button_private);
				isPrivate = true;
			} else {
				privacySettings.setMuted(false);
				privacySettings.setLockState(0);
				ivPrivacy.setImageResource(R.drawable.button_public);
				isPrivate = false;
			}
			
			if (drawing) {
				ivClose.setImageResource(R.drawable.annotation_paint_off);
				ivPrivacy.setVisibility(View.GONE);
				llOpenDraw.setVisibility(View.GONE);
				
				annotationDrawView.clearDrawing();
				drawLayoutParams.width = 1;
				drawLayoutParams.height = 1;
				drawWindowManager.updateViewLayout(drawView, drawLayoutParams);
				drawing = false;
			} else {
				LocalAnnotationDrawView.isErasing = false;
				annotationDrawView.paint.setXfermode(null);
				if (annotationDrawView.paint.getStrokeWidth() == 80.0F) {
					annotationDrawView.paint.setStrokeWidth(LocalAnnotationDrawView.defaultStrokeWidth);
				}
				annotationDrawView.paint.setColor(Color.RED);
				annotationDrawView.paint.setStrokeWidth(10.0F);
				
				ivClose.setImageResource(R.drawable.annotation_paint_on);
				ivPrivacy.setVisibility(View.VISIBLE);
				llOpenDraw.setVisibility(View.VISIBLE);
				
				ivPaintRed.setVisibility(View.VISIBLE);
				ivPaintGreen.setVisibility(View.GONE);
				ivPaintBlue.setVisibility(View.GONE);
				ivEraser.setVisibility(View.GONE);
				drawLayoutParams.width = LayoutParams.MATCH_PARENT;
				drawLayoutParams.height = LayoutParams.MATCH_PARENT;
				drawWindowManager.updateViewLayout(drawView, drawLayoutParams);
				drawing = true;
			}
		} else if (v.getId() == R.id.iv_paint_red) {
			annotationDrawView.paint.setColor(Color.RED);
			// The colour is set before the branch, so the tap that expands the palette also
			// selects red.
			if (paintMenuOpen) {
				ivPaintRed.setVisibility(View.VISIBLE);
				ivPaintGreen.setVisibility(View.VISIBLE);
				ivPaintBlue.setVisibility(View.VISIBLE);
				ivEraser.setVisibility(View.VISIBLE);
				paintMenuOpen = false;
			} else {
				// A tap on the expanded palette leaves eraser mode, restores the default width if
				// it was 80, and collapses the palette to the red tool.
				LocalAnnotationDrawView.isErasing = false;
				annotationDrawView.paint.setXfermode(null);
				if (annotationDrawView.paint.getStrokeWidth() == 80.0F) {
					annotationDrawView.paint.setStrokeWidth(LocalAnnotationDrawView.defaultStrokeWidth);
				}
				ivPaintRed.setVisibility(View.VISIBLE);
				ivPaintGreen.setVisibility(View.GONE);
				ivPaintBlue.setVisibility(View.GONE);
				ivEraser.setVisibility(View.GONE);
				paintMenuOpen = true;
			}
		} else if (v.getId() == R.id.iv_paint_green) {
			annotationDrawView.paint.setColor(Color.GREEN);
			if (paintMenuOpen) {
				ivPaintRed.setVisibility(View.VISIBLE);
				ivPaintGreen.setVisibility(View.VISIBLE);
				ivPaintBlue.setVisibility(View.VISIBLE);
				ivEraser.setVisibility(View.VISIBLE);
				paintMenuOpen = false;
			} else {
				LocalAnnotationDrawView.isErasing = false;
				annotationDrawView.paint.setXfermode(null);
				if (annotationDrawView.paint.getStrokeWidth() == 80.0F) {
					annotationDrawView.paint.setStrokeWidth(LocalAnnotationDrawView.defaultStrokeWidth);
				}
				ivPaintRed.setVisibility(View.GONE);
				ivPaintGreen.setVisibility(View.VISIBLE);
				ivPaintBlue.setVisibility(View.GONE);
				ivEraser.setVisibility(View.GONE);
				paintMenuOpen = true;
			}
		} else if (v.getId() == R.id.iv_paint_blue) {
			annotationDrawView.paint.setColor(Color.BLUE);
			if (paintMenuOpen) {
				ivPaintRed.setVisibility(View.VISIBLE);
				ivPaintGreen.setVisibility(View.VISIBLE);
				ivPaintBlue.setVisibility(View.VISIBLE);
				ivEraser.setVisibility(View.VISIBLE);
				paintMenuOpen = false;
			} else {
				LocalAnnotationDrawView.isErasing = false;
				annotationDrawView.paint.setXfermode(null);
				if (annotationDrawView.paint.getStrokeWidth() == 80.0F) {
					annotationDrawView.paint.setStrokeWidth(LocalAnnotationDrawView.defaultStrokeWidth);
				}
				ivPaintRed.setVisibility(View.GONE);
				ivPaintGreen.setVisibility(View.GONE);
				ivPaintBlue.setVisibility(View.VISIBLE);
				ivEraser.setVisibility(View.GONE);
				paintMenuOpen = true;
			}
		} else if (v.getId() == R.id.iv_eraser) {
			// setEraserMode runs on both taps; the tap on the expanded palette collapses it to the
			// eraser alone.
			annotationDrawView.setEraserMode();
			if (paintMenuOpen) {
				ivPaintRed.setVisibility(View.VISIBLE);
				ivPaintGreen.setVisibility(View.VISIBLE);
				ivPaintBlue.setVisibility(View.VISIBLE);
				ivEraser.setVisibility(View.VISIBLE);
				paintMenuOpen = false;
			} else {
				ivPaintRed.setVisibility(View.GONE);
				ivPaintGreen.setVisibility(View.GONE);
				ivPaintBlue.setVisibility(View.GONE);
				ivEraser.setVisibility(View.VISIBLE);
				paintMenuOpen = true;
			}
		}
	}
	
	/**
	 * Moves the floating window with the finger and uses the system touch slop to tell taps from
	 * drags.
	 */
	public class TouchDragListener implements View.OnTouchListener {
		
		private int lastTouchX;
		private int lastTouchY;
		private int downTouchX;
		private int downTouchY;
		private boolean dragged;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastTouchX = (int) event.getRawX();
					lastTouchY = (int) event.getRawY();
					downTouchX = lastTouchX;
					downTouchY = lastTouchY;
					dragged = false;
					break;
				case MotionEvent.ACTION_MOVE:
					int x = (int) event.getRawX();
					int y = (int) event.getRawY();
					// Deltas are taken from the previous move event, so the window follows the
					// finger step by step; the down point is used only for the slop check. With a
					// slop of 8 px, a 5 px wiggle stays a tap and a 9 px move marks a drag.
					int dx = x - lastTouchX;
					int dy = y - lastTouchY;
					lastTouchX = x;
					lastTouchY = y;
					int touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
					if (Math.abs(x - downTouchX) > touchSlop || Math.abs(y - downTouchY) > touchSlop) {
						dragged = true;
					}
					
					// update window position:
					floatLayoutParams.x += dx;
					floatLayoutParams.y += dy;
					// Moves the whole window through floatLayoutParams, unlike onTouch, which only
					// translates ivClose inside it.
					floatWindowManager.updateViewLayout(v, floatLayoutParams);
					break;
				case MotionEvent.ACTION_UP:
					if (dragged) {
						// Rewriting the up event as a cancel stops the view's own click handling,
						// so ending a drag does not toggle drawing.
						event.setAction(MotionEvent.ACTION_CANCEL);
					}
					break;
			}
			// Returning false lets the view's own touch handling see every event, which is what
			// delivers the click.
			return false;
		}
	}
	
}
