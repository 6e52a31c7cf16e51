/*
 * Title bar widget that inflates a header with a back button, a download indicator, a title and a
 * help button, and exposes setters for their text, images, colours and visibility. Clicks on the
 * three buttons go to a registered TitleHeadItemClickListener when one is set. Otherwise the
 * widget acts on its own: it finishes the host activity, opens the downloads screen, or opens the
 * help page. Detaching from the window drops the references to the child views, after which the
 * setters that check for null do nothing.
 */
package com.uc.sticker.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.sticker.R;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.ui.activity.DownloadsActivity;
import com.uc.sticker.ui.activity.MainActivity;
import com.uc.sticker.utils.AppHelper;

@SuppressLint("Recycle")
public class TitleHeadLayout extends RelativeLayout implements View.OnClickListener {
	
	Context context;
	View contentView;
	View rootView;
	ImageView backView;
	DownloadAnimationView downloadView;
	TextView titleView;
	ImageView helpView;
	/**
	 * When true, finishActivity starts MainActivity with argument 0 before finishing the current
	 * activity.
	 */
	private boolean returnHome = false;

	/**
	 * Optional; when null, onClick falls back to the built-in action for each button.
	 */
	TitleHeadItemClickListener itemClickListener;

	public TitleHeadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	public TitleHeadLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	public interface TitleHeadItemClickListener{
		
		void onBackClick();
		
		void onDownloadClick();
		
		void onHelpClick();
		
	}
	public void initViews(){
		// Inflating with attachToRoot true adds the layout as a child of this widget and returns
		// this widget, so the lookups below search under it.
		contentView = LayoutInflater.from(context).inflate(R.layout.fragment_head_layout, this,true);
		rootView = contentView.findViewById(R.id.root);
		backView = (ImageView) contentView.findViewById(R.id.imgback);
		downloadView = (DownloadAnimationView) contentView.findViewById(R.id.lldownload);
		titleView = (TextView) contentView.findViewById(R.id.tvTitle);
		helpView = (ImageView) contentView.findViewById(R.id.imghelp);
		backView.setOnClickListener(this);
		downloadView.setOnClickListener(this);
		helpView.setOnClickListener(this);
	}
	public void setDownloadProgress(int progress){
		downloadView.showDownloadNumber(progress);
	}
	public void setNotInstall(boolean isNotInstall){
		downloadView.setNotInstall(isNotInstall);
	}
	public void finishActivity(){
		// Requires context to be an Activity because of the cast below; onClick checks this before
		// calling, and other callers must make sure of it.
		if(returnHome ){
			MainActivity.start(context, 0);
		}
		((Activity)context).finish();
	}

	public void startDownloadAnimation(){
		downloadView.startLineAnimation();
	}
	public void stopDownloadAnimation(){
		downloadView.stopLineAnimation();
	}
	public void showHelpButton(){
		helpView.setVisibility(View.VISIBLE);
	}
	/**
	 * Called from onDetachedFromWindow; setTitleText, setTitleTextColorByRes and
	 * setHeadBackgroundResource check for null, so they are harmless afterwards.
	 */
	public void releaseViews(){
		rootView = null;
		backView = null;
		downloadView = null;
		titleView = null;
	}
	public void setTitleText(int res){
		if(titleView != null){
			titleView.setText(res);
		}
	}
	public void setTitleText(String text){
		if(titleView != null){
			titleView.setText(text);
		}
	}
	public void setTitleTextColorByRes(int res){
		if(titleView != null){
			titleView.setTextColor(context.getResources().getColor(res));
		}
	}
	public void setHeadBackgroundResource(int res){
		if(rootView != null){
			rootView.setBackgroundResource(res);
		}
	}
	
	public void setPointImageResource(int res){
		downloadView.setPointImageResource(res);
	}
	public void setLeftImageResource(int res){
		backView.setImageResource(res);
	}
	public void setVisibilityByRight(int visibility){
		downloadView.setVisibility(visibility);
	}
	public void setOnTitleHeadItemClickListener(TitleHeadItemClickListener listener){
		itemClickListener = listener;
	}
	public void setIsReturnHome(boolean isBackHome){
		returnHome = isBackHome;
	}
	
	@Override
	public void onClick(View v) {
		// Dispatch is by child id; any id not listed here is ignored.
		switch(v.getId()){
		case R.id.imgback:
			if(itemClickListener != null){
				itemClickListener.onBackClick();
			}else if(context instanceof Activity){
				// Reached only when no listener is set and the context is an Activity.
				finishActivity();
			}
			break;
		case R.id.lldownload:
			if(itemClickListener != null){
				itemClickListener.onDownloadClick();
			}else{
				// Starts the downloads screen from the application context, not from this view's
				// context.
				DownloadsActivity.start(StickerApp.getAppContext(), false, 0);
			}
			break;
		case R.id.imghelp:
			if(itemClickListener != null){
				itemClickListener.onHelpClick();
			}else{
				// Opens the app's help URL through AppHelper, with the title Sticker Help.
				AppHelper.openUrlWithFallback(context, StickerApp.getHelpUrl(), false, "Sticker Help", false);
			}
			break;
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Setters that do not check for null, such as setLeftImageResource or
		// setPointImageResource, must not be called after this.
		releaseViews();
	}
	
}
