/*
 * Drives a home-screen widget with a one-step share-screen tile and, when the app is not locked,
 * buttons for settings, code scanning and one-step sharing. The system calls onUpdate with the
 * widget ids. Each id goes through updateWidget, which stores that id in the app_widget_id.xml
 * preferences and pushes a fresh RemoteViews. Tapping the content area sends the custom
 * ACTION_ONE_STEP_SHARE_SCREEN broadcast back to this provider. onReceive then reads the stored id
 * and runs updateWidget for it again, so a click re-renders the widget with the current lock
 * state.
 */
package com.rennovex.quickshare.phone.controller.provider.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.activity.OneStepShareScreenActivity;
import com.rennovex.quickshare.phone.view.activity.ScanCodeCustomizedViewActivity;
import com.rennovex.quickshare.phone.view.activity.SettingActivity;

/**
 * <p>
 * 选项卡广播
 * </p>
 */
public class ShareScreenWidgetProvider extends AppWidgetProvider {
	
	public static final int defaultFlags = 32768;
	
	private String tag = "ShareScreenWidgetProvider";
	
	// shared preferences holding the last updated widget id
	private SharedPreferences preferences;
	/**
	 * Shared by onReceive and updateWidget, which open the same preferences file, so the
	 * appWidgetId key written in updateWidget is the one onReceive reads.
	 */
	private SharedPreferences.Editor preferencesEditor;
	
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		Log.d(tag, "onAppWidgetOptionsChanged");
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Log.d(tag, "onDisabled");
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Log.d(tag, "onEnabled");
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class dispatches the standard widget broadcasts to onUpdate, onEnabled and the
		// other callbacks, so only the custom action is handled below.
		super.onReceive(context, intent);
		Log.d(tag, "onReceive : action = " + intent.getAction());
		
		// Sent by a click on the widget content
		if ("com.rennovex.quickshare.phone.widget.ACTION_ONE_STEP_SHARE_SCREEN".equals(intent.getAction())) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			preferences = context.getSharedPreferences("app_widget_id.xml",
					Context.MODE_PRIVATE);
			// Only one id is kept: the last one passed to updateWidget. With several widget
			// instances, only that one is refreshed here. If no id was ever stored, the default
			// INVALID_APPWIDGET_ID skips the update.
			int appWidgetId = preferences.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				updateWidget(context, appWidgetManager, appWidgetId);
			}
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Log.d(tag, "onUpdate");
		
		int counter = appWidgetIds.length;
		Log.i(tag, "counter = " + counter);
		
		// update every widget instance
		for (int i = 0; i < counter; i++) {
			int appWidgetId = appWidgetIds[i];
			updateWidget(context, appWidgetManager, appWidgetId);
		}
	}
	
	private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		
		Log.i(tag, "appWidgetId = " + appWidgetId);
		// save appWidgetId
		preferences = context.getSharedPreferences("app_widget_id.xml", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		preferencesEditor.putInt("appWidgetId", appWidgetId);
		// commit writes synchronously, so the id is on disk before the views are pushed and before
		// a later click broadcast reads it.
		preferencesEditor.commit();
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_share_screen);
		int flags = 0;
		int currentVersion = android.os.Build.VERSION.SDK_INT;
		// From Android 12 (API 31) every PendingIntent must declare its mutability, so only
		// FLAG_IMMUTABLE is used there. Below that, FLAG_UPDATE_CURRENT replaces the extras of an
		// existing matching PendingIntent.
		if (currentVersion >= Build.VERSION_CODES.S) {
			// 在Android 12（API 级别 31）或更高版本中，您必须声明用于
			// 在创建或更改 PendingIntent 时指定可变性。
			flags = PendingIntent.FLAG_IMMUTABLE;
		} else {
			flags = PendingIntent.FLAG_UPDATE_CURRENT;
		}
		// 一键投屏：
		Intent serviceIntent = new Intent(context, ShareScreenWidgetProvider.class);
		serviceIntent.setAction("com.rennovex.quickshare.phone.widget.ACTION_ONE_STEP_SHARE_SCREEN");
		PendingIntent pendingIntent_of_service = null;
		// Below API 31, flags already equals FLAG_UPDATE_CURRENT, so both branches pass the same
		// value on every version below S.
		if (currentVersion >= Build.VERSION_CODES.N) {
			// The explicit component in serviceIntent routes the click broadcast back to onReceive
			// of this class.
			pendingIntent_of_service = PendingIntent.getBroadcast(context, 1, serviceIntent, flags);
		} else {
			pendingIntent_of_service = PendingIntent.getBroadcast(context, 1, serviceIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		views.setOnClickPendingIntent(R.id.llContent, pendingIntent_of_service);
		// When DisplayApplication.isLocked is true, only the content-area click is set, and the
		// RemoteViews pushed at the end carries no click intents for the three buttons.
		if (!DisplayApplication.isLocked) {
			
			// setting:
			PendingIntent pendingIntent_of_setting = null;
			Intent settingIntent = new Intent(context, SettingActivity.class);
			// Launched from a non-activity context. FLAG_ACTIVITY_NEW_DOCUMENT with MULTIPLE_TASK
			// asks for a new document task on each launch instead of reusing an existing one.
			settingIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			if (currentVersion >= Build.VERSION_CODES.M) {
				// All three activity PendingIntents use request code 4. They stay distinct because
				// their intents target different components, and PendingIntent matching compares
				// components.
				pendingIntent_of_setting = PendingIntent.getActivity(context, 4, settingIntent, flags);
			} else {
				pendingIntent_of_setting = PendingIntent.getActivity(context, 4, settingIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
			views.setOnClickPendingIntent(R.id.widget_function_button_setting, pendingIntent_of_setting);
			
			// scan code:
			PendingIntent pendingIntent_of_scan_code = null;
			Intent scanCodeIntent = new Intent(context, ScanCodeCustomizedViewActivity.class);
			scanCodeIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			if (currentVersion >= Build.VERSION_CODES.M) {
				pendingIntent_of_scan_code = PendingIntent.getActivity(context, 4, scanCodeIntent, flags);
			} else {
				pendingIntent_of_scan_code = PendingIntent.getActivity(context, 4, scanCodeIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
			views.setOnClickPendingIntent(R.id.widget_function_button_scan_code, pendingIntent_of_scan_code);
			
			// one step share screen:
			
			PendingIntent pendingIntent_of_one_step = null;
			Intent oneStepIntent = new Intent(context, OneStepShareScreenActivity.class);
			oneStepIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			if (currentVersion >= Build.VERSION_CODES.M) {
				pendingIntent_of_one_step = PendingIntent.getActivity(context, 4, oneStepIntent, flags);
			} else {
				pendingIntent_of_one_step = PendingIntent.getActivity(context, 4, oneStepIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
			views.setOnClickPendingIntent(R.id.widget_function_button_one_step, pendingIntent_of_one_step);
			
		}
		
		// updateAppWidget replaces the widget's whole view state with this RemoteViews, so any
		// click binding not set above is not carried over.
		appWidgetManager.updateAppWidget(appWidgetId, views);
		
	}
	
}
