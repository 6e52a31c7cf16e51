/*
 * Grid cell for one sticker. It inflates a layout with the picture, a selection checker, share and
 * download buttons, a downloaded badge and a tag mark, and setSticker loads the images with Glide.
 * Clicks on the checker, picture, share and download buttons update the sticker's status and the
 * cell's selection, and are reported through StickerItemListener; share and download also build a
 * stat URL from the templates given to setPubParams. While attached, the cell listens to the
 * global DownloadDispatcher. When a task whose URL matches the sticker reaches status 5, the
 * sticker's flags are reset; when the matching task is the tag image, the file is saved to
 * preferences and shown as the mark.
 */
package com.uc.sticker.ui.widget.stickerimage;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.uc.sticker.R;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.download.DownloadTasks;
import com.uc.sticker.download.listener.DownloadDispatcher;
import com.uc.sticker.download.listener.TaskListener;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.utils.AppHelper;
import com.uc.sticker.utils.PrefsUtils;
import com.uc.sticker.utils.ScreenUtils;
import com.uc.sticker.utils.ShareUtils;

import java.util.HashMap;

/**
 * Store图片格子的view
 */
public class StickerImageView extends LinearLayout implements View.OnClickListener, TaskListener {

	private Context context;
	private ImageView imageView; // sticker图片展示用view
	private ImageView checkerView; // checkbox，用来标识sticker的下载状态
	private ImageView shareButton; // 分享按钮，用来启动内部分享sticker的功能
	private ImageView downloadButton; // 下载按钮，用来启动下载sticker的功能
	private ImageView downloadedIcon; // 用来标识已经下载过sticker
	private FrameLayout imageContainer; // 用来装载单个sticker图片的容器view,方便动态设置大小
	private boolean selected; // 标识是否被选中
	private boolean checkerVisible; // 是否显示checker
	private StickerItemListener listener; // 外部回调的接口
	private LinearLayout rootLayout;
	private ImageView markView;//tagimage
	/**
	 * Origin passed to setSticker; download clicks check it to choose the album path, and share
	 * passes it on.
	 */
	private String source = "";
	/**
	 * Optional; when set, it goes into the download stats map under title and is also passed to
	 * the share screen.
	 */
	private String pushTitle;
	private Sticker sticker;

	/**
	 * Index given to setSticker and reported back in the listener callbacks.
	 */
	private int position;

	/**
	 * Cell width in pixels for a three-column grid, computed in initViews.
	 */
	int itemSize;

	private String clickPubUrl = "";

	/**
	 * Template whose {pubID} is replaced by the sticker id on download clicks; when it is null or
	 * empty, the stat URL is an empty string.
	 */
	private String downloadPubUrl;

	private String sharePubUrl;

	public StickerImageView(Context context) {
		this(context, null);
	}

	public StickerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		bindListeners();
	}

	private void bindListeners() {
		checkerView.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		imageView.setOnClickListener(this);
	}

	private void initViews(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.sticker_image_new_view, this, true);

		imageView = (ImageView) findViewById(R.id.ivStickerImage);
		checkerView = (ImageView) findViewById(R.id.ivStickerChecker);
		shareButton = (ImageView) findViewById(R.id.ivStickerShareBtn);
		downloadButton = (ImageView) findViewById(R.id.ivStickerDownloadBtn);
		downloadedIcon = (ImageView) findViewById(R.id.ivStickerDownloaded);
		imageContainer = (FrameLayout) findViewById(R.id.flImageStickerContainer);
		rootLayout = (LinearLayout) findViewById(R.id.ll_sticker_root);
		markView = (ImageView) findViewById(R.id.iv_sticker_mark);

		// Lets children draw outside the root layout's bounds, on SDK versions above 14 only.
		if(AppHelper.getSdkVersion()> 14){
			rootLayout.setClipChildren(false);
		}
		int spacing = (int)context.getResources().getDimension(R.dimen.sticker_gridview_spacing);
		// Three columns across the screen, less two grid spacings and a 10 dp margin on each side:
		// with a 1080 px screen, 12 px spacing and 30 px per 10 dp, (1080 - 24 - 60) / 3 = 332.
		itemSize = (ScreenUtils.getScreenWidth(context) - spacing*2 - ScreenUtils.dpToPx(context, 10.0F)*2)/3;
		checkerVisible = false;
	}

	private void loadMarkImage(String markImage){
		// The mark is shown only when the view's tag is a non-empty URL equal to the current
		// sticker's stat picture URL, as set in setSticker; in every other case it is hidden.
		if(TextUtils.isEmpty(markImage)){
			markView.setVisibility(View.GONE);
		}else{
			String url = (String) markView.getTag(R.id.iv_sticker_mark);
			if(!TextUtils.isEmpty(url) && url.equals(sticker.getStatPictureUrl())){
				markView.setVisibility(View.VISIBLE);
				Glide.with(context).load(markImage).into(markView);
			}else{
				markView.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * The click argument goes to clickPubUrl and share goes to sharePubUrl. sharePubUrl is the
	 * template used by the share button.
	 */
	public void setPubParams(String click,String download,String share){
		clickPubUrl = click;
		downloadPubUrl = download;
		sharePubUrl = share;
	}

	/** 设置sticker */
	public void setSticker(Sticker sticker, int widthPx, int  heightPx, int pos, String source) {
		this.sticker = sticker;
		this.source = source;
		// This tag is what loadMarkImage checks before it shows a downloaded tag image.
		markView.setTag(R.id.iv_sticker_mark, sticker.getStatPictureUrl());
		// The tag image loads from its URL right away; a local copy may replace it later through
		// onTaskStateChanged.
		if(!TextUtils.isEmpty(sticker.tagPickUrl)){
			markView.setVisibility(View.VISIBLE);
			Glide.with(context).load(sticker.tagPickUrl).into(markView);
		}else{
			markView.setVisibility(View.GONE);
		}

		// screenshotUrl wins over the picture URL. The size override applies only when either
		// value is positive, and heightPx is passed unchanged to override, which takes pixels.
		if(!TextUtils.isEmpty(sticker.screenshotUrl)){
			Glide.with(context).load(sticker.screenshotUrl).placeholder(R.drawable.sticker_default_icon).into(imageView);
		}else{
			if(!TextUtils.isEmpty(sticker.getPictureUrl())){
				DrawableTypeRequest<String> builder = Glide.with(context).load(sticker.getPictureUrl());
				if(widthPx>0 || heightPx>0)
					builder.override(widthPx,heightPx);
				builder.placeholder(R.drawable.sticker_default_icon).into(imageView);
			}
		}
		this.position = pos;
	}

	@Override
	public void onTaskStarted(DownloadTask task) {

	}

	@Override
	public void onTaskProgress(DownloadTask task, int downloadedSize) {
		// Tasks are matched to this sticker by download URL equal to its stat picture URL. Any state
		// change for it sets the multiple-download flag.
		if (sticker != null && task != null && !TextUtils.isEmpty(sticker.getStatPictureUrl()) && sticker.getStatPictureUrl().equals(task.getDownloadUrl())) {
			sticker.setIsAddMulitipleDownload(true);
		}
	}

	@Override
	public void onTaskStateChanged(DownloadTask task, int status) {

		if(task != null && sticker != null){
			// Status 5 for the sticker's own download undoes what the download button set: status
			// goes back to 0 and the multiple-download flag is cleared.
			if(!TextUtils.isEmpty(sticker.getStatPictureUrl())&&sticker.getStatPictureUrl().equals(task.getDownloadUrl()) && 5 == status){
				sticker.setStickerStatus(0);
				sticker.setIsAddMulitipleDownload(false);
			}
		}
		// Checked separately from the picture task, so a task matching the tag URL is handled even
		// when it is not the sticker's own download.
		if(task != null && sticker != null){//tagPickUrl
			if(!TextUtils.isEmpty(sticker.tagPickUrl) && sticker.tagPickUrl.equals(task.getDownloadUrl()) && 5 == status){
				// For the tag image task, the file path is stored under key_sticker_tag_ plus the
				// tag and then shown as the mark.
				PrefsUtils.putString(context, "key_sticker_tag_"+sticker.tag,task.getFilePath());
				loadMarkImage(task.getFilePath());
			}
		}
	}

	/**
	 * Overrides View.isSelected to report the checker selection kept by setImageSelected, not the
	 * view's built-in selected state.
	 */
	@Override
	public boolean isSelected(){
		return this.selected;
	}

	/** 点击事件回调，判断checker的状态并回调给外部 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivStickerChecker:
				// Toggles the selection and mirrors it in the sticker status: 1 when selected, 0
				// when not.
				setImageSelected(!selected);
				if (selected) {
					sticker.setStickerStatus(1);
				} else {
					sticker.setStickerStatus(0);
				}
				if (listener != null) {
					listener.onCheckerChanged(v, sticker, selected, position);
				}
				break;
			case R.id.ivStickerImage:
				if (listener != null) {
					listener.onItemClick(v, position);
				}
				break;
			case R.id.ivStickerShareBtn:
				// 跳到分享页面
				if (context != null && sticker != null) {
				// Share needs both a context and a sticker; when sharePubUrl is empty, the share
				// screen gets an empty base URL.
				String stickerShareBaseUrl = "";
					if(!TextUtils.isEmpty(sharePubUrl)){
						// For example, a template ending in pub={pubID} with sticker id 42 becomes
						// pub=42.
						stickerShareBaseUrl = sharePubUrl.replace("{pubID}", sticker.getId()+"");
					}

					ShareUtils.openShareActivity(context, sticker.getShareUrl(), sticker.getShareHomeUrl(),stickerShareBaseUrl, sticker, source, pushTitle);
				}
				break;
			case R.id.ivStickerDownloadBtn:
				String stickerDownloadBaseUrl = "";
				if(sticker != null && !TextUtils.isEmpty(downloadPubUrl)){
					stickerDownloadBaseUrl = downloadPubUrl.replace("{pubID}", sticker.getId()+"");
				}

				HashMap<String, String> map = null;
				// A one-entry map carries the push title; without a title, null is passed to the
				// download call.
				if(!TextUtils.isEmpty(pushTitle)){
					map = new HashMap<>(1);
					map.put("title", pushTitle);
				}

				// The three album sources start the download with false and leave the selection
				// and sticker flags untouched. Other sources toggle the selection, set status 1
				// and the multiple-download flag, and pass true.
				if("ALBUM".equals(source) || "stickerHomeAlbum".equals(source) || "stickerhomebanneralbum".equals(source)){
					DownloadTasks.downloadStickerWithStats(sticker, stickerDownloadBaseUrl,false, map);
				}else{
					setImageSelected(selected ? false : true);
					sticker.setStickerStatus(1);
					sticker.setIsAddMulitipleDownload(true);
					DownloadTasks.downloadStickerWithStats(sticker, stickerDownloadBaseUrl,true, map);
				}

				// The listener is told after the download has been requested.
				if (sticker != null && listener != null) {
					listener.onDownloadClick(sticker);
				}

				break;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered with the global dispatcher while attached, so a reattached cell hears it again.
		DownloadDispatcher.getInstance().addTaskListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the registration in onAttachedToWindow.
		DownloadDispatcher.getInstance().removeTaskListener(this);
	}


	public void setCheckerEnable(boolean enabled) {
		checkerView.setEnabled(enabled);
	}


	public void setCheckerVisible(boolean checkerVisible) {
		this.checkerVisible = checkerVisible;

		if (this.checkerVisible) {
			checkerView.setVisibility(View.VISIBLE);
		} else {
			checkerView.setVisibility(View.GONE);
		}
	}

	public void setImageContainerParams(LayoutParams params) {
		imageContainer.setLayoutParams(params);
	}

	/**
	 * Keeps the selected field and the checker's selected state in step; onClick and isSelected
	 * read the field.
	 */
	public void setImageSelected(boolean selected) {
		this.selected = selected;
		checkerView.setSelected(selected);
	}

	public void setListener(StickerItemListener listener) {
		this.listener = listener;
	}

	public void setPushTitle(String title){
		pushTitle = title;
	}

	/** 设置下载图标 */
	public void setStickerDownloadImageVisible(boolean visible) {
		// Besides swapping the download button and the badge, this hides the checker when visible
		// is true and shows it otherwise; setStickerDownloadedImageVisible only swaps the two
		// icons.
		if (visible) {
			setCheckerVisible(visible ? false : true);
			downloadButton.setVisibility(View.GONE);
			downloadedIcon.setVisibility(View.VISIBLE);
		} else {
			setCheckerVisible(visible ? false : true);
			downloadButton.setVisibility(View.VISIBLE);
			downloadedIcon.setVisibility(View.GONE);
		}
	}

	/**设置已经下载的图标*/
	public void setStickerDownloadedImageVisible(boolean visible){
		if(visible){
			downloadButton.setVisibility(View.GONE);
			downloadedIcon.setVisibility(View.VISIBLE);
		}else{
			downloadButton.setVisibility(View.VISIBLE);
			downloadedIcon.setVisibility(View.GONE);
		}
	}
}
