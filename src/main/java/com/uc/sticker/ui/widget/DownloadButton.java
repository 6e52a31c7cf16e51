/*
 * Shows a save label that turns into a percentage and progress bar while a sticker's file
 * downloads. It registers with the DownloadDispatcher singleton on attach and removes itself on
 * detach. setSticker must be called before any progress can show, because every callback first
 * checks for a sticker. DownloadTasks.isStickerReady decides whether resetButton and
 * updateProgress change the views at all.
 */
package com.uc.sticker.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uc.sticker.R;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.download.DownloadTasks;
import com.uc.sticker.download.listener.DownloadDispatcher;
import com.uc.sticker.download.listener.TaskListener;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.utils.FileTypeUtils;
import com.uc.sticker.utils.Logger;

/**
 * Listens to DownloadDispatcher while attached and shows progress only for the task whose download URL
 * equals the sticker's stat picture URL.
 */
public class DownloadButton extends FrameLayout implements View.OnClickListener,
		TaskListener {

	private static final String TAG = DownloadButton.class.getSimpleName();

	protected Context context;
	protected View rootView;
	protected TextView textView;
	protected ProgressBar progressBar;

	protected DownloadTask downloadTask = null;

	protected long lastClickTime = 0;
	/**
	 * onClick drops a click that arrives less than this many milliseconds after the last accepted
	 * one.
	 */
	protected long clickInterval = 200;

	private Sticker sticker;

	public DownloadButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DownloadButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	/**
	 * Debug logging only; it is skipped when no sticker is set.
	 */
	private void logCompletion() {
		if (sticker != null) {
			Logger.logDebug(TAG,
					"Download Complement:" + sticker.getStatPictureUrl());
		}
	}

	protected void initView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params);

		rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.button_download, this, true);
		textView = (TextView) rootView.findViewById(R.id.tv_download);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pb_download_bar);
		progressBar.setProgress(0);
		this.setOnClickListener(this);

		// The sticker is still null here, so the first look depends on what isStickerReady returns
		// for null.
		resetButton();

	}

	@Override
	public void onTaskStateChanged(DownloadTask task, int state) {
		// Only state codes 5 and 12 are handled, and both go to the completion log.
		if (sticker != null && !TextUtils.isEmpty(sticker.getStatPictureUrl())) {
			if (task != null && sticker.getStatPictureUrl().equals(task.getDownloadUrl())) {
				if (5 == state
						|| 12 == state) {
					logCompletion();
				}
			}
		}
	}

	@Override
	public void onTaskStarted(DownloadTask task) {

	}

	@Override
	public void onTaskProgress(DownloadTask task, int downloadedSize) {
		// Unlike onTaskStateChanged, this requires a non-null task.
		if (sticker != null && !TextUtils.isEmpty(sticker.getStatPictureUrl()) && sticker.getStatPictureUrl().equals(task.getDownloadUrl())) {
			updateProgress(task, downloadedSize);
		}
	}

	public void resetButton() {
		// Restores the green save label and an empty, hidden bar only when the sticker is not
		// ready; a ready sticker leaves the views unchanged.
		if (!DownloadTasks.isStickerReady(context, sticker)) {
			textView.setVisibility(View.VISIBLE);
			textView.setBackgroundResource(R.drawable.button_green_bg_selector);
			textView.setText(context.getResources().getString(R.string.sticker_save));
			textView.setTextColor(context.getResources().getColor(R.color.white));
			progressBar.setVisibility(View.INVISIBLE);
			progressBar.setProgress(0);
		}
	}

	protected void updateProgress(DownloadTask task, int progress) {
		// The task's fileSize serves as the total, and the check keeps it off zero before dividing. For
		// example, progress 30 with a fileSize of 60 gives a bar of 50.
		if (!DownloadTasks.isStickerReady(context, sticker) && task.getFileSize() > 0) {
			textView.setBackgroundColor(Color.TRANSPARENT);
			textView.setText(FileTypeUtils.formatPercent(progress, task.getFileSize()));
			// Integer division truncates. For example, 59 of 60 gives 5900 / 60 = 98, not 98.3.
			progressBar.setProgress(progress * 100 / task.getFileSize());
			invalidate();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with removal in onDetachedFromWindow, so the singleton holds this button only
		// while it is attached.
		DownloadDispatcher.getInstance().addTaskListener(this);
	}

	@Override
	public void onClick(View view) {
		final long curClickTime = System.currentTimeMillis();
		// Example: clicks at 1000 and 1150 ms differ by 150, which is below 200, so the second
		// click returns early and lastClickTime stays at 1000.
		if (curClickTime - lastClickTime < clickInterval) {
			return;
		}
		lastClickTime = curClickTime;

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		DownloadDispatcher.getInstance().removeTaskListener(this);
	}


	public void setSticker(Sticker sticker) {
		// A null argument is ignored and the previous sticker is kept. resetButton is not called
		// here, so the label does not refresh by itself.
		if (sticker != null) {
			this.sticker = sticker;
		}
	}
}
