/*
 * Shows a URL from the intent in a WebView with JavaScript, DOM storage and zoom enabled, under an
 * optional title, with a back button that finishes and a refresh button. Page progress reaches the
 * bar through updateProgress, which starts a repeating Timer while loading and cancels it at 100.
 * onDestroy cancels a timer that is still running.
 */
package com.uc.sticker.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uc.sticker.R;
import com.uc.sticker.utils.FileTypeUtils;

import java.util.Timer;

public class ShareWebviewActivity extends Activity {
	private TextView titleView;
	WebView webView;
	ProgressBar progressBar;
	private ImageView backButton;
	private ImageView refreshButton;
	/**
	 * Non-null only between a progress below 100 and the next 100, which keeps a second timer from
	 * being scheduled.
	 */
	private Timer progressTimer;
	boolean loaded = false;

	/**
	 * Progress only moves forward: a value below what the bar shows is ignored until 100 resets
	 * the bar to 0 and hides it.
	 */
	final void updateProgress(int progress) {
		if (progress == 100) {
			if (this.progressTimer != null) {
				this.progressTimer.cancel();
				this.progressTimer = null;
			}
			progressBar.setProgress(0);
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			if (progress > progressBar.getProgress()) {
				progressBar.setProgress(progress);
			}
			if (this.progressTimer == null) {
				this.progressTimer = new Timer();
				// The task first runs after 200 ms and then every 300 ms on the Timer's own
				// thread.
				this.progressTimer.schedule(new ProgressTimerTask(this), 200,
						300);
			}
		}

	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.share_webview);

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String titelStr = intent.getStringExtra("titel");

		// A blank or missing titel extra leaves the layout's title text in place, and titleView
		// stays null.
		if (!FileTypeUtils.isBlank(titelStr)) {
			titleView = (TextView) findViewById(R.id.app_sharing_nav_text);
			titleView.setText(titelStr);
		}

		// nav back
		backButton = (ImageView) findViewById(R.id.app_sharing_nav_arrow);
		backButton.setOnClickListener(new FinishClickListener(this));
		refreshButton = (ImageView) findViewById(R.id.btnRefresh);
		refreshButton.setOnClickListener(new ReloadClickListener(this));
		// webview
		webView = (WebView) findViewById(R.id.shareWebview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// 关闭密码保存​提醒​
		settings.setSavePassword(false);

		// The client receives the starting url as well as this activity.
		webView.setWebViewClient(new ShareWebViewClient(this, url));
		webView.setWebChromeClient(new ShareWebChromeClient(this));
		webView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load left before 100 percent still has its timer running.
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
	}
}
