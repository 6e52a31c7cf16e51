/*
 * Builds and shows this app's dialogs and toasts, starts a spinning animation, and turns off the
 * floating share window until an alarm goes off. Each show method creates an AlertDialog, calls
 * show(), installs the shared dialog layout or the float-share layout, and then wires its buttons
 * to listener classes that receive the dialog and whatever data they need. The float-share rows
 * lead through their listeners to disableFloatShare, which dismisses the dialog, tells the
 * FloatShareListener, saves the choice and time to preferences and schedules an AlarmReceiver
 * broadcast. One static Toast is shared by every showToast call.
 */
package com.uc.sticker.utils;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.uc.sticker.R;
import com.uc.sticker.bean.AppDetails;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.service.AlarmReceiver;
import com.uc.sticker.service.StatLogger;

import java.util.Calendar;

public class DialogUtils {

	static boolean enabled = true;
	/**
	 * Created on the first showToast call and kept afterwards, so later calls change the text of
	 * the same Toast instead of making another one.
	 */
	private static Toast toast = null;

	/**
	 * A null context gives an empty string instead of an exception; getColor and getDimension
	 * below do not guard against null.
	 */
	public static String getString(Context c, int id) {
		if (c == null) {
			return "";
		}
		return c.getString(id);
	}

	public static int getColor(Context c, int id) {
		return c.getResources().getColor(id);
	}

	public static float getDimension(Context c, int id) {
		return c.getResources().getDimension(id);
	}


	// 显示分享浮层设置对话框，并监听对话框关闭
	public static void showFloatShareDialog(Context activity,
			final FloatShareListener listener) {

		// With a null context nothing is shown and the listener is never called.
		if (activity != null) {

			final AlertDialog alertDialog = new AlertDialog.Builder(activity)
					.create();
			Window window = alertDialog.getWindow();
			window.setLayout(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			// This window type lets the dialog be drawn over other apps from a context without an
			// activity, which needs the system-alert-window permission.
			window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			alertDialog.show();

			// The layout is installed after show() because the AlertDialog sets up its own content
			// when first shown; every findViewById below needs this layout to be in place.
			window.setContentView(R.layout.float_share_setting_layout);

			// 用做展示选中效果
			CheckBox hourCheckBox = (CheckBox) window
					.findViewById(R.id.cb_float_share_disable_hour);
			CheckBox dayCheckBox = (CheckBox) window
					.findViewById(R.id.cb_float_share_disable_day);
			CheckBox weekCheckBox = (CheckBox) window
					.findViewById(R.id.cb_float_share_disable_week);
			CheckBox foreverCheckBox = (CheckBox) window
					.findViewById(R.id.cb_float_share_disable_forever);

			// 一小时
			View hourView = window.findViewById(R.id.rl_float_share_disable_hour);
			// All four rows follow the same pattern: a listener class for that duration, built
			// from the row's checkbox, the dialog, the caller's listener and the context.
			hourView.setOnClickListener(new CloseFloatHourListener(
					hourCheckBox, alertDialog, listener, activity));

			View dayView = window.findViewById(R.id.rl_float_share_disable_day);
			dayView.setOnClickListener(new CloseFloatDayListener(
					dayCheckBox, alertDialog, listener, activity));

			View weekView = window.findViewById(R.id.rl_float_share_disable_week);
			weekView.setOnClickListener(new CloseFloatWeekListener(
					weekCheckBox, alertDialog, listener, activity));

			View foreverView = window
					.findViewById(R.id.rl_float_share_disable_forever);
			foreverView.setOnClickListener(new CloseFloatForeverListener(
					foreverCheckBox, alertDialog, listener, activity));
			
			// Any dismissal reaches this listener, including the one that disableFloatShare
			// performs.
			alertDialog.setOnDismissListener(new FloatDismissListener(listener));
		}

	}
	
	public static void showUpgradeDialog(Context activity,
			final AppDetails app, final int source) {
		
		// If the activity is not alive, the method returns before anything is built.
		if(!LifecycleUtils.isActivityAlive(activity)) {
			return ;
		}
		
		// app must not be null; its changelog becomes the dialog's main text.
		String updateLog = app.getChangelog();
		
		final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.show();

		Window window = alertDialog.getWindow();

		// Width is the screen width minus 60dp; for example, a 1080px screen where 60dp is 180px
		// gives a 900px dialog.
		int w = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dpToPx(activity, 60f);
		window.setLayout(w, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.dialog_layout);

		ImageView dialogIcon = (ImageView) window
				.findViewById(R.id.dialog_icon);
		TextView dialogTitle = (TextView) window.findViewById(R.id.dialog_title);
		
		dialogTitle.setText(updateLog);
		
		dialogIcon.setImageResource(R.drawable.popup_update);

		final Button cancel = (Button) window.findViewById(R.id.home_reviews_no);
		cancel.setOnClickListener(new DismissAndReportLaterListener(
				alertDialog));

		// source picks the stat event: 1 and 0 log different codes, and any other value logs
		// nothing.
		if (1 == source) {
			StatLogger.getInstance().logEvent("10001", "12_1_0_0_0");
		} else if (source == 0) {
			StatLogger.getInstance().logEvent("10001", "12_1_1_0_0");
		}
		
		ImageView cancleIcon = (ImageView) window
				.findViewById(R.id.upgrade_cancle);
		// The close icon uses a different listener from the cancel button, although both are given
		// only the dialog.
		cancleIcon.setOnClickListener(new DismissAndReportListener(alertDialog));

		final Button ok = (Button) window.findViewById(R.id.home_reviews_ok);
		ok.setOnClickListener(new DownloadClickListener(alertDialog, app,
				activity, source));
		
	}

	public static void showNotInstalledDialog(Context activity,
			final String appPkg, String appLabel) {
		
		if(!LifecycleUtils.isActivityAlive(activity)) {
			return ;
		}
		
		
		
		String tips;
		// The choice between the two tip strings depends on the application context, not on the
		// activity passed in.
		if(GooglePlayUtils.isGooglePlay(StickerApp.getAppContext())){
			tips = activity.getResources().getString(R.string.sharing_not_installed_tips_gp);
		}else{
			tips = activity.getResources().getString(R.string.sharing_not_installed_tips);
		}
		
		final AlertDialog alertDialog = new AlertDialog.Builder(activity)
				.create();
		alertDialog.show();

		Window window = alertDialog.getWindow();
		// No setLayout call here, so this dialog keeps the default width, unlike the upgrade and
		// tip dialogs.
		window.setContentView(R.layout.dialog_layout);

		ImageView dialogIcon = (ImageView) window.findViewById(R.id.dialog_icon);
		TextView dialogTitle = (TextView) window.findViewById(R.id.dialog_title);
		
		// tips is a format string, and appLabel fills its placeholder.
		dialogTitle.setText(String.format(tips,
				appLabel));
		
		dialogIcon.setImageResource(R.drawable.question_icon);

		final Button cancel = (Button) window.findViewById(R.id.home_reviews_no);
		cancel.setOnClickListener(new CancelDialogListener(
				alertDialog));

		ImageView cancleIcon = (ImageView) window
				.findViewById(R.id.upgrade_cancle);
		cancleIcon.setOnClickListener(new CloseDialogListener(alertDialog));

		final Button ok = (Button) window.findViewById(R.id.home_reviews_ok);
		ok.setOnClickListener(new OpenMarketClickListener(alertDialog,
				activity, appPkg));
	}


	/*
	 * 启动旋转动画
	 */
	public static void startSpinning(View view) {

		// The rotation pivots on the view's centre and stops at 359 degrees, one short of a full
		// turn, so the last frame of a cycle and the first frame of the next are not the same
		// angle.
		Animation animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		// With infinite repeats, linear speed and one second per turn, the view keeps spinning
		// until its animation is cleared.
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(linearInterpolator);
		animation.setDuration(1000);
		animation.setFillAfter(true);
		view.startAnimation(animation);

	}

	/*
	 * 显示Toast
	 */
	public static void showToast(String res) {
		if (toast == null) {
			toast = Toast.makeText(StickerApp.getAppContext(), "", Toast.LENGTH_SHORT);
		}
		toast.setText(res);
		toast.show();
	}

	// 关闭分享浮层，并设置到期后触发的闹钟
	static void disableFloatShare(AlertDialog alertDialog,
			FloatShareListener listener, Context context, int type,
			int timeDelay, String action) {
		// The dialog is dismissed before the listener hears onDisable(type).
		alertDialog.dismiss();

		if (listener != null) {
			listener.onDisable(type);
		}

		PrefsUtils.putInt(context, "close_share_float_key", type);

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(action);
		// Request code 0 and the action identify the PendingIntent, so calling again with the same
		// action makes AlarmManager.set replace the earlier alarm instead of adding one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// timeDelay is in hours; 24 fires at the same clock time tomorrow, and 0 fires almost at
		// once.
		calendar.add(Calendar.HOUR, timeDelay);

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), pendingIntent);

		// The disable time is read from the clock again here, so it can differ by a few
		// milliseconds from the base of the alarm time.
		PrefsUtils.putLong(context,
				"close_share_float_date_key", System.currentTimeMillis());
	}

	public interface FloatShareListener {

		/**
		 * 
		 * @param type
		 *            关闭类型
		 */
		public void onDisable(int type);

		/**
		 * 关闭浮窗
		 */
		public void onClose();

	}	
	
	/**
	 * A one-button notice: the icon and cancel button are hidden, and the width is the screen
	 * width minus 80dp.
	 */
	public static void showTipDialog(Context activity, String tip) {
		
		if(!LifecycleUtils.isActivityAlive(activity)) {
			return ;
		}
		
		final AlertDialog alertDialog = new AlertDialog.Builder(activity)
				.create();
		alertDialog.show();

		Window window = alertDialog.getWindow();
		int w = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dpToPx(activity, 80f);
		window.setLayout(w, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.dialog_layout);

		ImageView dialogIcon = (ImageView) window
				.findViewById(R.id.dialog_icon);
		TextView dialogTitle = (TextView) window.findViewById(R.id.dialog_title);
		
		dialogTitle.setText(tip);
		

		final Button cancel = (Button) window.findViewById(R.id.home_reviews_no);
		// GONE instead of INVISIBLE, so the hidden button takes up no space in the layout.
		cancel.setVisibility(View.GONE);
		
		dialogIcon.setVisibility(View.GONE);

		final Button ok = (Button) window.findViewById(R.id.home_reviews_ok);

		ok.setOnClickListener(new DismissDialogListener(
				alertDialog));
		
	}
	
	/**
	 * A new Toast is made on each call; this does not use the shared toast field.
	 */
	public static void showToastResource(int resId) {
		Toast.makeText(StickerApp.getAppContext(),
				StickerApp.getAppContext().getResources().getString(resId),
				Toast.LENGTH_SHORT).show();
	}

}
