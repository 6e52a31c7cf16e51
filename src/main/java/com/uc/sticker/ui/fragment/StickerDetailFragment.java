/*
 * Shows a swipeable pager of the stickers passed in the fragment arguments. Each page's image
 * loads through Glide only when that page becomes primary, and more stickers are requested once
 * the user reaches the last page. stickerPosition, set by onPageSelected, picks the sticker that
 * the download button, the progress display and the shares act on. A share click sets shareType
 * and then does one of three things: it shares at once, it asks the presenter for a short URL
 * whose answer arrives in onResponse or onError, or it starts a download and sets
 * waitingForDownload so that onTaskStateChanged can resume the share. createView must run first
 * because it builds the presenter, the views and the adapter that every other callback uses.
 */
package com.uc.sticker.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.uc.sticker.R;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.download.DownloadTasks;
import com.uc.sticker.download.task.DownloadManager;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.loader.StickerActionListener;
import com.uc.sticker.loader.impl.StickerDownloadPresenter;
import com.uc.sticker.request.GsonRequest;
import com.uc.sticker.request.ShortUrlRequest;
import com.uc.sticker.request.StickerListRequest;
import com.uc.sticker.view.StickerDownloadView;
import com.uc.sticker.service.StatLogger;
import com.uc.sticker.ui.activity.MainActivity;
import com.uc.sticker.ui.widget.HackyViewPager;
import com.uc.sticker.utils.DialogUtils;
import com.uc.sticker.utils.FileTypeUtils;
import com.uc.sticker.utils.Logger;
import com.uc.sticker.utils.NetworkUtils;
import com.uc.sticker.utils.ShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Detail pager for a sticker list passed in the arguments. It loads more stickers 30 at a time. It
 * shares by type: 1 WhatsApp, 2 Messenger, 3 Twitter, 4 Facebook. If a share's file is not on
 * disk, a silent download starts and the share resumes in onTaskStateChanged.
 */
public class StickerDetailFragment extends BaseStickerFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, GsonRequest.Listener, StickerDownloadView {

    private ImageView backButton;
    private TextView downloadButton;
    private ImageView shareFacebookButton;
    private ImageView shareMessengerButton;
    private ImageView shareWhatsappButton;
    private ImageView shareTwitterButton;
    private HackyViewPager viewPager;
    private TextView sizeText;
    /**
     * List size after the most recent page was appended; a response whose start lies below it is
     * treated as a page that arrived already.
     */
    private int pageOffset;
    /**
     * List size before the most recent page was appended; the list is trimmed back to this size
     * when a page repeats.
     */
    private int lastPageOffset;
    /**
     * Set once setPrimaryItem has bound a page. onPageSelected and list responses clear it so the
     * next setPrimaryItem call loads again.
     */
    private boolean isBinding;
    /**
     * Set when a page comes back empty or with fewer than 30 stickers, which stops onPageSelected
     * from requesting more. Nothing in this class clears it.
     */
    private boolean noMoreData;
    private PhotoPagerAdapter adapter = null;
    /**
     * Holds 1 to 4 as in the class comment. onResponse and onError read it to pick the app once a
     * short URL request finishes.
     */
    private int shareType;
    private View loadingView;
    private ImageView loadingAnimView;
    /**
     * Recycled and cleared in onDestroyView if it is still live.
     */
    private Bitmap pendingBitmap = null;
    /**
     * Replaced by the argument list in createView. getParcelableArrayList yields null when the key
     * is absent, and several callers check for that.
     */
    private List<Sticker> stickerList = new ArrayList<Sticker>();
    private String stickerType ="";// 获取当前是什么样的集合；
    /**
     * Set only for the category types and sent with "/sticker.listByCategory" requests.
     */
    private long collectId;
    /**
     * Index into stickerList of the page on screen; every share, button and progress check reads
     * it.
     */
    private int stickerPosition; // 设置当前的角标
    /**
     * Package-private so that PhotoLoadingTarget can hide it through adapter.fragment.
     */
    LinearLayout loadingContainer;
    /**
     * Photo view of the page last bound in setPrimaryItem.
     */
    ImageView currentPhotoView;
    private StickerActionListener presenter;
    /**
     * File handed to shares 1 to 3. It is set from the sticker before sharing, or from the
     * finished task in onTaskStateChanged, and read again when the short URL answer arrives.
     */
    private String downloadFilePath;
    /**
     * Sticker that a pending share or download refers to. onClick and onFacebookClicked read it
     * from stickerPosition, so after a swipe it still holds the earlier sticker until the next
     * click.
     */
    private Sticker currentSticker;

    /**
     * Templates taken from the arguments; onClick writes the clicked sticker's id over {pubID} in
     * the stored strings.
     */
    private String clickTrackUrl = null, downloadTrackUrl = null, shareTrackUrl = null;
    /**
     * Read only for the "single" type; when set, closePage opens MainActivity before finishing.
     */
    private boolean returnHome = false;
    /**
     * Set when a share found no local file and started a download, and cleared when the matching
     * task completes or pends. While it is set, onTaskProgress does not move the button.
     */
    private boolean waitingForDownload;
    private RelativeLayout downloadLayout;
    private ProgressBar downloadProgressBar;
    private Context context;
    private Bitmap cachedBitmap;
    /**
     * Holds the "page" and "title" entries sent with each stat event.
     */
    private HashMap<String, String> statParams = new HashMap<>(2);
    String pendingUrl = null;
    /**
     * Left empty because the content comes from the arguments in createView and later from
     * loadMoreStickers.
     */
    @Override
    protected void loadData() {
    }

    @Override
    public void closePage() {
        // MainActivity is started with 0 before this activity finishes, but only when the detail
        // was opened with return_home.
        if (returnHome)
            MainActivity.start(context, 0);
        getActivity().finish();
    }

    @Override
    public void onFacebookClicked() {
        // Facebook shares pass a null file path, so no local file or download is needed. A missing
        // short URL is fetched through the presenter, and the share continues in onResponse or
        // onError.
        shareType=4;
        if (context != null) {
            currentSticker = stickerList.get(stickerPosition);
            // A null sticker, or one without a picture URL, makes the click do nothing.
            if (currentSticker != null && !TextUtils.isEmpty(currentSticker.getPictureUrl())) {
                String shareUrl = currentSticker.getShareShortUrl();
                if (!TextUtils.isEmpty(shareUrl)) {
                    shareViaFacebook(shareUrl);
                } else {
                    presenter.requestShortUrl(shareType,currentSticker,this);
                }
            }
        }
    }

    /**
     * Left empty; only page selection matters here.
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    protected void createView(LayoutInflater inflater) {
        super.createView(inflater);
        this.context=getActivity();
        // context must be set first because the presenter receives it.
        presenter=new StickerDownloadPresenter(context,this);
        setHasTitle(false);
        setLoadEnabled(true);
        contentView = inflater.inflate(R.layout.sticker_detail_new_layout, null);
        statParams.put("page", "detail");
        // initViews must run before loadArguments, which writes to downloadButton, sizeText and
        // adapter.
        initViews();
        Bundle bundle = getArguments();
        if (bundle != null) {
            stickerType = bundle.getString("sticker_type");
            statParams.put("title", bundle.getString("key_push_title"));
            // Both branches load the same list; only "single" also reads return_home.
            if ("single".equals(stickerType)) {
                returnHome = bundle.getBoolean("return_home");
                stickerList = bundle.getParcelableArrayList("sticker_list");
                loadArguments();
            } else {
                stickerList = bundle.getParcelableArrayList("sticker_list");
                loadArguments();
            }
            // The presenter learns the sticker type only after the list and position are in place.
            presenter.setMode(stickerType);
        }
    }
    /**
     * Reads the position, type, collect id and track URLs from the same bundle that createView
     * already checked for null.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        stickerPosition = bundle.getInt("sticker_position");  // 获取第一个角标
        stickerType = bundle.getString("sticker_type");
        // Only these four types carry a collect id; for other types collectId keeps its default of
        // 0.
        if ("CATEGORY".equals(stickerType) || "CATEGORY_NEW".equals(stickerType) || "stickerHomeCategory".equals(stickerType)
                || "sticker_home_category_new".equals(stickerType)) {
            collectId = bundle.getLong("sticker_collect_id");
        }
        // The DOWNLOADED type always shows the gray button. Other types check the sticker's file
        // through updateDownloadButton.
        if (stickerType.equalsIgnoreCase("DOWNLOADED")) {
            downloadButton.setBackgroundResource(R.drawable.download_gray_btn_selector);
        } else {
            updateDownloadButton();
        }
        // The pager jumps only when the start position lies inside the list. For example, position
        // 5 in a list of 5 skips this block, so the pager stays on page 0.
        if (stickerList != null && stickerList.size() > stickerPosition) {
            showCurrentSticker();
            adapter.notifyDataSetChanged();
        }
        clickTrackUrl = bundle.getString("key_click_f");
        downloadTrackUrl = bundle.getString("key_down_f");
        shareTrackUrl = bundle.getString("key_share_f");
        // An absent click URL is stored as "". A present one is logged once, with {optype}
        // replaced by "1".
        if (TextUtils.isEmpty(clickTrackUrl)) {
            clickTrackUrl = "";
        } else {
            StatLogger.getInstance().logEventFull("10001", clickTrackUrl.replace("{optype}", "1"), null, statParams);
        }

    }
    /**
     * Finds the views and wires the listeners. It also inflates and starts the loading spinner
     * inside loadingContainer, which loadPhoto shows and PhotoLoadingTarget hides.
     */
    private void initViews() {
        viewPager = (HackyViewPager) contentView
                .findViewById(R.id.ivPicBrowser);
        loadingContainer = (LinearLayout) contentView.findViewById(R.id.loading_image);
        loadingView = getActivity().getLayoutInflater().inflate(R.layout.progress_layout, null);
        loadingAnimView = (ImageView) loadingView.findViewById(R.id.loadingAnim);
        DialogUtils.startSpinning(loadingAnimView);
        loadingContainer.addView(loadingView);
        backButton = (ImageView) contentView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        shareFacebookButton = (ImageView) contentView
                .findViewById(R.id.imageShareFacebook);
        shareMessengerButton = (ImageView) contentView
                .findViewById(R.id.imageShareMessager);
        shareWhatsappButton = (ImageView) contentView
                .findViewById(R.id.imageShareWhatsapp);
        shareTwitterButton = (ImageView) contentView
                .findViewById(R.id.imageShareTwitter);
        downloadLayout = (RelativeLayout) contentView.findViewById(R.id.rl_download);
        downloadProgressBar = (ProgressBar) contentView.findViewById(R.id.sticker_detail_download_bar);
        shareFacebookButton.setOnClickListener(this);
        shareMessengerButton.setOnClickListener(this);
        shareWhatsappButton.setOnClickListener(this);
        shareTwitterButton.setOnClickListener(this);
        sizeText = (TextView) contentView.findViewById(R.id.tvSize);
        downloadButton = (TextView) contentView.findViewById(R.id.tv_sticker_download);
        downloadButton.setOnClickListener(this);
        adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setOnPageChangeListener(this);
        // Keeps up to ten pages on each side instantiated, so destroyItem runs only for pages
        // farther than that from the current one.
        viewPager.setOffscreenPageLimit(10);
    }
    /**
     * Does nothing for a null or empty list. Otherwise it makes the button gray when DownloadTasks
     * reports the sticker at stickerPosition ready, green when it does not, and resets the text to
     * the save label, replacing any percentage left by onProgressUpdate.
     */
    private void updateDownloadButton() {
        if (stickerList == null || stickerList.isEmpty()) {
            return;
        }
        downloadButton.setBackgroundResource(R.drawable.download_green_btn_selector);
        Sticker sticker = stickerList.get(stickerPosition);
        if (DownloadTasks.isStickerReady(context, sticker)) {
            downloadButton.setBackgroundResource(R.drawable.download_gray_btn_selector);
        } else {
            downloadButton.setBackgroundResource(R.drawable.download_green_btn_selector);
        }
        downloadButton.setText(DialogUtils.getString(context, R.string.sticker_save));
    }

    /**
     * Shows the size of the sticker at stickerPosition and moves the pager there; stickerPosition
     * must lie inside the list.
     */
    private void showCurrentSticker() {
        Sticker sticker = stickerList.get(stickerPosition);
        if (sticker != null) {
            sizeText.setText(sticker.getResSize());
            if (stickerPosition != -1)
                viewPager.setCurrentItem(stickerPosition);
        }
    }

    /**
     * Creates a blank page view for each position. Images are loaded only for the primary page in
     * setPrimaryItem, so off-screen pages stay empty until they are shown.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        // Owning fragment, reached by the Glide targets
        final StickerDetailFragment fragment = StickerDetailFragment.this;

        /**
         * Only the enclosing fragment builds it, in initViews.
         */
        private PhotoPagerAdapter() {
        }

        @Override
        public int getCount() {
            return stickerList.size();
        }

        public View createItemView(ViewGroup container, int position) {
            View itemView = getActivity().getLayoutInflater().inflate(
                    R.layout.sticker_detail_new_browser, container, false);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager destroy and rebuild every page on each
            // notifyDataSetChanged, which is how appended stickers appear.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The position is not used here; the content arrives in setPrimaryItem.
            return createItemView(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Logger.logDebug("Wallpapers", "destroyItem position" + position);
            // Clearing the drawable drops the page's image before the view leaves the container.
            ImageView photoView = (ImageView) ((View) object).findViewById(R.id.photo_view);
            photoView.setImageDrawable(null);
            container.removeView((View) object);

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The pager calls this repeatedly during layout and scrolling. isBinding limits loading to
         * the first call after a reset.
         */
        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            if (!isBinding) {
                View itemView = (View) object;
                if (itemView == null || stickerList == null || stickerList.size() == 0) {
                    return;
                }
                // The layout's photo_view is taken to be a PhotoView.
                currentPhotoView = (PhotoView) itemView.findViewById(R.id.photo_view);
                final Sticker sticker = stickerList.get(position);
                if(sticker==null){
                   return;
                }
                // newPickUrl takes precedence; only when it is blank does the sticker type decide
                // what to show.
                String url=sticker.newPickUrl;
                if (!FileTypeUtils.isBlank(url)) {
                    loadPhoto(url, currentPhotoView);
                } else {
                    // For downloaded stickers, a completed task's file is used, with the
                    // network picture as fallback. Without a completed task nothing is loaded.
                    // Other types with no newPickUrl show the default icon.
                    if ("DOWNLOADED".equals(stickerType)) {
                        // Tasks are keyed by the stat picture URL, the same key that
                        // onTaskProgress and onTaskStateChanged compare.
                        DownloadTask task = DownloadManager.getInstance().getTask(sticker.getStatPictureUrl());
                        if (task != null && task.isCompletedStatus()) {
                            String path = task.getFilePath();
                            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                                // This target writes to this page's view when the image arrives.
                                // It leaves the loading container alone.
                                Glide.with(context).load(path).into(new PhotoResourceTarget(this, currentPhotoView));
                            } else {
                                loadPhoto(sticker.getPictureUrl(), currentPhotoView);
                            }
                        }
                    } else {
                        currentPhotoView.setImageResource(R.drawable.sticker_default_icon);
                    }
                }
            }
            // The early returns above skip this line and leave isBinding false, so the next call
            // tries again.
            isBinding = true;

        }

        /**
         * Shows the shared loading container and then loads into the given view.
         * PhotoLoadingTarget hides the container only when an image arrives.
         */
        private void loadPhoto(String url, ImageView view) {
            loadingContainer.setVisibility(View.VISIBLE);
            Glide.with(context).load(url).into(new PhotoLoadingTarget(this, view));

        }
    }

    /**
     * Uses the current list size as the start offset; for example, 60 stickers held requests from
     * 60. The request itself is the tag that comes back to onResponse. "TOP" must match exactly,
     * NEW and CATEGORY match in any case, and every other type requests nothing.
     */
    private void loadMoreStickers() {
        if (stickerType.equals("TOP")) {
            StickerListRequest.newDefaultStickerList("/sticker.topList",
                    stickerList.size(), this).enqueue();
        } else if (stickerType.equalsIgnoreCase("NEW")) {
            StickerListRequest.newDefaultStickerList("/sticker.newList",
                    stickerList.size(), this).enqueue();
        } else if (stickerType.equalsIgnoreCase("CATEGORY")) {
            StickerListRequest.newCategoryStickerList("/sticker.listByCategory",
                    collectId, stickerList.size(), this).enqueue();
        }
    }

    /**
     * Only short URL failures are handled here.
     */
    @Override
    public void onError(VolleyError error, Object tag) {
        if (tag instanceof ShortUrlRequest && currentSticker != null) {
            // Falls back to a URL built from the sticker's home URL and a fixed template. The app
            // is chosen as in onResponse, and share type 4 gets no file.
            String shareUrl = ShareUtils.buildShareUrl(currentSticker.getShareHomeUrl(), "90_10_2_0_{pubID}");
            if (shareType == 1) {
                ShareUtils.shareToApp(context, currentSticker, downloadFilePath, shareUrl, 1);
            } else if (shareType == 2) {
                ShareUtils.shareToApp(context, currentSticker, downloadFilePath, shareUrl, 2);
            } else if (shareType == 3) {
                ShareUtils.shareToApp(context, currentSticker, downloadFilePath, shareUrl, 3);
            } else if (shareType == 4) {
                ShareUtils.shareToApp(context, currentSticker, null, shareUrl, 4);
            }
            // Logged the same way as a direct share.
            StatLogger.getInstance().logEventFull("10002", shareTrackUrl, null, statParams);
        }

    }

    @Override
    public void onTaskStarted(DownloadTask task) {
        super.onTaskStarted(task);
    }

    @Override
    public void onTaskProgress(DownloadTask task, int downloadedSize) {
        super.onTaskProgress(task, downloadedSize);
        // Only the current sticker's task moves the button, and never while waitingForDownload is
        // set, nor while the task's fileSize is 0, unknown. Throws if stickerPosition is
        // outside the list.
        if (stickerList != null && stickerList.get(stickerPosition).getStatPictureUrl().equals(task.getDownloadUrl()) && !waitingForDownload
                && task.getFileSize() > 0) {
            // The text comes from formatPercent on the same two sizes. For 512 of 2048, the bar
            // value is 51200 / 2048 = 25.
            final String progress = FileTypeUtils.formatPercent(downloadedSize, task.getFileSize());
            // The bar value is downloadedSize * 100 / task.getFileSize().
            onProgressUpdate(progress, downloadedSize * 100 / task.getFileSize());
        }
    }

    /**
     * The tag separates short URL answers from list pages.
     */
    @Override
    public void onResponse(Object response, Object tag, boolean hasMore) {
        if (tag instanceof ShortUrlRequest) {
            if (response != null) {
                // Storing the short URL on the sticker lets later shares of it skip the request. A
                // null response drops the share.
                currentSticker.shareShortUrl = (String) response;
                if (shareType == 1) {
                    shareViaWhatsapp(downloadFilePath, (String) response);
                } else if (shareType == 2) {
                    shareViaMessenger(downloadFilePath, (String) response);
                } else if (shareType == 3) {
                    shareViaTwitter(downloadFilePath, (String) response);
                } else if (shareType == 4) {
                    shareViaFacebook((String) response);
                }
            }

        } else {
            // A new list page lets setPrimaryItem bind again once the pages are rebuilt.
            isBinding = false;
            if (response != null && response instanceof List) {
                List<Sticker> page = (List<Sticker>) response;
                StickerListRequest r = (StickerListRequest) tag;
                // Reads back the start offset that loadMoreStickers sent in the request's
                // parameters.
                int start = Integer.parseInt(r.getCustomParams().get("start").toString());
                if (page.size() <= 0) {
                    noMoreData = true;
                } else {
                    // pageOffset is the list size after the last page appended. A page whose start
                    // lies below it came already, so the list is trimmed back to lastPageOffset,
                    // the size before that page, before appending. Otherwise lastPageOffset takes
                    // the size before this append; for example, start 20 with 20 held gives 20.
                    if (pageOffset > start) {
                        // For example, after pages at 0 and 30 the fields hold lastPageOffset 30
                        // and pageOffset 60. If the page at 30 arrives again, the list is cut to
                        // 30 and refilled to 60.
                        while (stickerList.size() > lastPageOffset) {
                            stickerList.remove(stickerList.size() - 1);
                        }
                        stickerList.addAll(stickerList.size(), page);
                    } else {
                        // This value is replaced by the list size a few lines below.
                        pageOffset = start + 30;
                        stickerList.addAll(stickerList.size(), page);
                        lastPageOffset = stickerList.size() - page.size();
                    }
                    pageOffset = stickerList.size();
                    adapter.notifyDataSetChanged();
                    // A page shorter than the request size of 30 is taken as the last one.
                    if (page.size() < 30) {
                        noMoreData = true;
                    }
                }
            }
        }
    }

    /**
     * Any percent other than 100 clears the button background so the bar shows through; at 100 the
     * background stays as it was.
     */
    @Override
    public void onProgressUpdate(String text, int percent) {
        if (percent != 100) {
            downloadButton.setBackgroundColor(Color.TRANSPARENT);
        }
        downloadButton.setText(text);
        downloadProgressBar.setProgress(percent);

    }

    @Override
    public void onMessengerClicked() {
        shareType=2;
        // Uses the currentSticker that onClick set, and does nothing when it is null.
        if (context != null && currentSticker != null) {
            downloadFilePath = currentSticker.getStickerDownloadFilePath();
            if (!TextUtils.isEmpty(downloadFilePath) &&
                    new File(downloadFilePath).exists()) {
                // A short URL cached on the sticker skips the request.
                String shareUrl = currentSticker.getShareShortUrl();
                if (!TextUtils.isEmpty(shareUrl)) {
                    shareViaMessenger(downloadFilePath, shareUrl);
                } else {
                    presenter.requestShortUrl(shareType,currentSticker,this);
                }
            } else {
                // Album types pass false to downloadStickerIfNeeded and all other types pass true.
                if (!"ALBUM".equals(stickerType) && !"stickerHomeAlbum".equals(stickerType)) {
                    DownloadTasks.downloadStickerIfNeeded(currentSticker, true);
                } else {
                    DownloadTasks.downloadStickerIfNeeded(currentSticker, false);
                }
                // onTaskStateChanged resumes this share once the download for currentSticker reports
                // back.
                waitingForDownload = true;
            }
        }
    }

    @Override
    public void onTwitterClicked() {
        shareType = 3;
        shareByType(3);
    }

    @Override
    public void onWhatsappClicked() {
        shareType = 1;
        shareByType(1);
    }


    /**
     * Each shareVia helper passes its own app number and logs the share with shareTrackUrl.
     */
    private void shareViaMessenger( String downloadFilePath,String shareUrl) {
        ShareUtils.shareToApp(context,currentSticker,downloadFilePath,shareUrl,2);
        StatLogger.getInstance().logEventFull("10002", shareTrackUrl, null, statParams);
    }

    private void shareViaFacebook( String shareUrl) {
        ShareUtils.shareToApp(context,currentSticker, null, shareUrl, 4);
        StatLogger.getInstance().logEventFull("10002", shareTrackUrl, null, statParams);
    }

    private void shareViaTwitter( String downloadFilePath,String shareUrl) {
        ShareUtils.shareToApp(context,currentSticker,downloadFilePath,shareUrl,3);
        StatLogger.getInstance().logEventFull("10002", shareTrackUrl, null, statParams);
    }

    private void shareViaWhatsapp( String downloadFilePath,String shareUrl) {
        ShareUtils.shareToApp(context,currentSticker,downloadFilePath,shareUrl,1);
        StatLogger.getInstance().logEventFull("10002", shareTrackUrl, null, statParams);
    }
    /**
     * Does the same as onMessengerClicked for any share type that uses a file; stateType becomes
     * shareType so that the callbacks pick the same app.
     */
    private void shareByType(int stateType){
        shareType = stateType;// 设置不同的分享状态
        if (context != null && currentSticker != null) {
            downloadFilePath = currentSticker.getStickerDownloadFilePath();
            if (!TextUtils.isEmpty(downloadFilePath) &&
                    new File(downloadFilePath).exists()) {
                String shareUrl = currentSticker.getShareShortUrl();
                if (!TextUtils.isEmpty(shareUrl)) {
                    ShareUtils.shareToApp(context,currentSticker,downloadFilePath,shareUrl,stateType);
                    StatLogger.getInstance().logEventFull("10002", shareTrackUrl, null, statParams);
                } else {
                    // The answer arrives in onResponse or onError, which read the downloadFilePath
                    // set above.
                    presenter.requestShortUrl(stateType,currentSticker,this);
                }
            } else {
                if (!"ALBUM".equals(stickerType)
                        && !"stickerHomeAlbum".equals(stickerType)) {
                    DownloadTasks.downloadStickerIfNeeded(currentSticker, true);
                } else {
                    DownloadTasks.downloadStickerIfNeeded(currentSticker, false);
                }
                // onTaskStateChanged picks up from here once the download reports back.
                waitingForDownload = true;
            }
        }
    }
    /**
     * Clearing isBinding makes the newly selected page load its image.
     */
    @Override
    public void onPageSelected(int arg0) {
        // 监听观察到的当前的position
        isBinding = false;
        stickerPosition = arg0;
        updateDownloadButton();
        // The last page triggers a request; for a list of 30, selecting index 29 does. Other pages
        // re-center through showCurrentSticker.
        if (stickerPosition >= stickerList.size() - 1) {
            Logger.logInfo("Wallpapers", "执行request");
            // No request is made while offline, for the "recom" type, or once noMoreData is set.
            if (NetworkUtils.isNetworkConnected(context) && !stickerType.equalsIgnoreCase("recom")
                    && !noMoreData) {
                loadMoreStickers();
            }
        } else {
            showCurrentSticker();
        }
        Logger.logDebug("onPageSelected arg0==" + arg0);
    }

    @Override
    public void onTaskStateChanged(DownloadTask task, int state) {
        super.onTaskStateChanged(task, state);
        if(stickerList!=null) {
            // Reads the sticker at stickerPosition, so a task for any other sticker leaves the
            // button alone.
            Sticker sticker =stickerList.get(stickerPosition);
            if (sticker != null &&
                    !TextUtils.isEmpty(sticker.getStatPictureUrl()) &&
                    task != null &&
                    sticker.getStatPictureUrl().equals(task.getDownloadUrl())) {
                // States 5 and 12 of the current sticker restore the download button.
                if (5 == state || 12 == state) {
                    updateDownloadButton();
                }
            }
            // A share waiting for its file resumes on a completed or pending status for the
            // sticker that started it. It then takes the task's file path as the file.
            if (waitingForDownload && task != null && (task.isCompletedStatusCode(state)
                    || task.isPendingStatusCode(state))) {
                String taskUrl = task.getDownloadUrl();
                // The task is compared with currentSticker, not the page on screen, so a swipe
                // during the download still resumes the share that started it.
                String stickerUrl = currentSticker.getStatPictureUrl();
                if (taskUrl != null && stickerUrl != null && TextUtils.equals(taskUrl, stickerUrl)) {
                    Logger.logDebug("dev", "分享时静默下载完成了:" + task.getFilePath());
                    presenter.requestShortUrl(shareType,currentSticker,this);
                    downloadFilePath = task.getFilePath();
                    // Clearing the flag stops later state changes of the same task from starting
                    // the share again.
                    waitingForDownload = false;
                }
            }

        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        Logger.logDebug("Wallpapers", "onPageScrollStateChanged arg0==" + arg0);
    }

    /**
     * Refreshes currentSticker from stickerPosition for every button, including back. The share
     * numbers passed to the presenter match the shareType values.
     */
    @Override
    public void onClick(View v) {

        currentSticker = stickerList.get(stickerPosition);
        if (currentSticker != null) {
            if (!TextUtils.isEmpty(shareTrackUrl)) {
                shareTrackUrl = shareTrackUrl.replace("{pubID}", String.valueOf(currentSticker.getId()));
            }
            if (!TextUtils.isEmpty(downloadTrackUrl)) {
                downloadTrackUrl = downloadTrackUrl.replace("{pubID}", String.valueOf(currentSticker.getId()));
            }
        }
        // Any pendingUrl is dropped on every click.
        if (pendingUrl != null) {
            pendingUrl = null;
        }
        switch (v.getId()) {
            case R.id.btn_back:
                presenter.onBackClick();
                break;
            case R.id.tv_sticker_download:
                presenter.onDownloadClick(currentSticker,downloadTrackUrl,statParams);
                break;
            case R.id.imageShareWhatsapp:
                presenter.onShareClick(1);
                break;
            case R.id.imageShareMessager:
                presenter.onShareClick(2);//设置分享到Messenger
                break;
            case R.id.imageShareFacebook:
                presenter.onShareClick(4);//设置分享到Facebook
                break;
            case R.id.imageShareTwitter:
                presenter.onShareClick(3);
                break;
            default:
                break;
        }
    }


    /**
     * Removes the pager's views before recycling the bitmaps and emptying the list, and calls
     * super last.
     */
    @Override
    public void onDestroyView() {
        viewPager.removeAllViews();
        // The isRecycled check keeps a bitmap that is already recycled from being recycled again.
        if (pendingBitmap != null && !pendingBitmap.isRecycled()) {
            pendingBitmap.recycle();
            pendingBitmap = null;
        }
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        if (stickerList != null) {
            stickerList.clear();
        }
        super.onDestroyView();
    }

}
