/*
 * Turns the share page's clicks and download callbacks into share intents and a stats event. A tap
 * that needs the file first records one pending channel and title. onDownloadResult later matches
 * the finished task to the sticker by URL, clears that state, hides the progress bar and shares
 * only on a completed status. Every share, immediate or deferred, ends in logShare.
 */
package com.uc.sticker.loader;

import android.content.Context;
import android.text.TextUtils;

import com.uc.sticker.bean.Sticker;
import com.uc.sticker.download.DownloadTasks;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.service.StatLogger;
import com.uc.sticker.ui.fragment.StickerSharingFragment;
import com.uc.sticker.utils.LifecycleUtils;
import com.uc.sticker.utils.ShareUtils;
import com.uc.sticker.view.SharingView;

import java.io.File;
import java.util.HashMap;

/**
 * Presenter of the sticker share page. WhatsApp (1), Messenger (2) and Twitter (3) share the
 * sticker file with its link; a sticker not yet on disk is downloaded first, with the channel's
 * progress bar shown, and shared once its download completes. Facebook (4) shares the link alone.
 */
public class StickerPresenter implements StickerDownloadListener {
    private SharingView view;
    private StickerSharingFragment host;
    private Context context;
    /**
     * Channel waiting for its sticker download, 0 when none.
     */
    private int pendingChannel;
    /**
     * Push title saved with pendingChannel for the deferred share's stats event; it is not reset
     * when pendingChannel goes back to 0.
     */
    private String pendingTitle;

    public StickerPresenter(SharingView view, StickerSharingFragment host) {
        this.view = view;
        this.host = host;
        // Read once here; getActivity() returns null if the fragment is not yet attached, and
        // every later share uses this captured value.
        context = host.getActivity();
    }

    @Override
    public void onDownloadResult(DownloadTask task, Sticker sticker, int reason, String shareFrom) {
        // Returns early when nothing is pending, the fragment is gone, or the task belongs to
        // another sticker. The match compares the task's download URL with the sticker's stat
        // picture URL, so progress of a different download cannot fire this share.
        if (pendingChannel == 0 || task == null || sticker == null
                || !LifecycleUtils.isFragmentAlive(host)
                || !TextUtils.equals(task.getDownloadUrl(), sticker.getStatPictureUrl())) {
            return;
        }
        if (DownloadTasks.isTerminalStatus(reason)) {
            // Pending state is cleared before sharing, so a repeated terminal callback finds 0 and
            // returns. Example: WhatsApp pending (1); a completed result hides bar 1 and shares
            // once, a failed one only hides the bar.
            int channel = pendingChannel;
            pendingChannel = 0;
            view.setProgressVisible(channel, false);
            if (task.isCompletedStatusCode(reason)) {
                shareFile(channel, sticker, task.getFilePath(), shareFrom, pendingTitle);
            }
        }
    }

    @Override
    public void onLikeFacebookClick() {
        ShareUtils.openFacebookPage(context);
    }

    @Override
    public void onFacebookClick(Sticker sticker, String shareUrl, String shareFrom, String pushTitle) {
        // Null file path and channel 4, so only the built link is shared and no download is
        // involved.
        ShareUtils.shareToApp(context, sticker, null, ShareUtils.buildShareUrl(shareUrl, shareFrom), 4);
        logShare(shareFrom, pushTitle);
    }

    @Override
    public void onWhatsappClick(Sticker sticker, String mode, String shareFrom, String pushTitle) {
        share(1, sticker, mode, shareFrom, pushTitle);
    }

    @Override
    public void onMessengerClick(Sticker sticker, String mode, String shareFrom, String pushTitle) {
        share(2, sticker, mode, shareFrom, pushTitle);
    }

    @Override
    public void onTwitterClick(Sticker sticker, String mode, String shareFrom, String pushTitle) {
        share(3, sticker, mode, shareFrom, pushTitle);
    }

    private void share(int channel, Sticker sticker, String mode, String shareFrom, String pushTitle) {
        // A null sticker is dropped without sharing or logging.
        if (sticker == null) {
            return;
        }
        String filePath = sticker.getStickerDownloadFilePath();
        // An empty path and a missing file both lead to a download, so a file deleted from disk is
        // fetched again.
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            shareFile(channel, sticker, filePath, shareFrom, pushTitle);
        } else {
            // A tap on another channel while one is pending overwrites it; only the last channel
            // tapped is shared to when the download ends.
            pendingChannel = channel;
            pendingTitle = pushTitle;
            view.setProgressVisible(channel, true);
            // Album stickers download with false, as on the detail page.
            DownloadTasks.downloadStickerIfNeeded(sticker,
                    !"ALBUM".equals(mode) && !"stickerHomeAlbum".equals(mode));
        }
    }

    private void shareFile(int channel, Sticker sticker, String filePath, String shareFrom, String pushTitle) {
        ShareUtils.shareToApp(context, sticker, filePath,
                ShareUtils.buildShareUrl(sticker.getShareUrl(), shareFrom), channel);
        logShare(shareFrom, pushTitle);
    }

    private void logShare(String shareFrom, String pushTitle) {
        // A null pushTitle is stored as a null value under "title".
        HashMap<String, String> stats = new HashMap<String, String>(1);
        stats.put("title", pushTitle);
        StatLogger.getInstance().logEventFull("10002", shareFrom, null, stats);
    }
}
