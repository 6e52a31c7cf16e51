/*
 * Feeds a ListView with download tasks and handles the taps on its rows and popup menu. loadTasks
 * pulls the tasks from DownloadManager into one sorted list with unfinished tasks first, and
 * getView picks one of three row layouts by position, using the count of finished tasks. Each bind
 * records the row's ViewHolder under the task URL, so refreshDownloadingTask can redraw one
 * downloading row's progress in place. Clicks read the task URL from the view tag, keep that task
 * in selectedTask, and then pause, resume, install, delete, open or share it; sticker shares that
 * lack a short URL request one and finish in onResponse or onError.
 */
package com.uc.sticker.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.uc.sticker.R;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.manager.DownloadServiceConnector;
import com.uc.sticker.download.DownloadTasks;
import com.uc.sticker.download.task.DownloadManager;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.request.GsonRequest;
import com.uc.sticker.request.ShortUrlRequest;
import com.uc.sticker.service.StatLogger;
import com.uc.sticker.stat.StatisticsHelper;
import com.uc.sticker.utils.AppHelper;
import com.uc.sticker.utils.DialogUtils;
import com.uc.sticker.utils.FileTypeUtils;
import com.uc.sticker.utils.ScreenUtils;
import com.uc.sticker.utils.ShareUtils;
import com.uc.sticker.utils.StickerOpener;
import com.uc.sticker.utils.image.RecyclingImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Implements GsonRequest.Listener so that short-URL requests sent by the share paths report back
 * to this adapter's onResponse and onError.
 */
public class DownloadListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener, GsonRequest.Listener {
    /**
     * ListView needs view type ids from 0 to getViewTypeCount() minus 1, so these three values
     * match the count of 3 that getViewTypeCount returns.
     */
    private static int TYPE_DOWNLOADING = 0;
    private static int TYPE_DOWNLOADED = 1;
    private static int TYPE_DOWNLOADED_LAST = 2;

    private Context context;

    /**
     * Holds every task loaded from DownloadManager, finished ones included, sorted so unfinished
     * tasks come first; getCount and getItem read this list.
     */
    private List<DownloadTask> downloadingTasks = new ArrayList<DownloadTask>();

    /**
     * Completed tasks, each also present in downloadingTasks; in this class only its size is read,
     * to find the position where finished rows start.
     */
    List<DownloadTask> finishedTasks = new ArrayList<DownloadTask>();

    private List<DownloadTask> pendingTasks = new ArrayList<DownloadTask>();

    private int lastPosition = 0;
    private int iconWidth;
    private int cachedIconWidth;

    /**
     * Map each task URL to the holder of the row last bound to it, one map per row kind; a rebind
     * removes the old URL (read from the icon tag) and adds the new one.
     */
    HashMap<String, ViewHolder> downloadingHolders = new HashMap<String, DownloadListAdapter.ViewHolder>();
    HashMap<String, ViewHolder> downloadedHolders = new HashMap<String, DownloadListAdapter.ViewHolder>();
    /**
     * Popup shown by a long press; shareLayout, setLayout and deleteLayout are its three items,
     * and all route their clicks to onClick.
     */
    private PopupWindow menuPopup;
    View shareLayout;
    View setLayout;
    View deleteLayout;
    /**
     * This is set when a clicked or long-pressed view has a tag. Menu items carry no tag, so share,
     * set and delete in the popup act on the task from the last tagged click.
     */
    DownloadTask selectedTask;

    /**
     * Both the menu and the task lists are ready when construction ends, so getCount is valid
     * before any data change is notified.
     */
    public DownloadListAdapter(Context context) {
        this.context = context;
        iconWidth = ScreenUtils.dpToPx(context, context.getResources().getDimension(R.dimen.apps_item_icon_width));
        cachedIconWidth = iconWidth;
        initMenu();
        loadTasks();
    }

    /**
     * One holder class serves both row layouts; fields whose views a layout lacks, such as
     * deleteButton in a downloading row, stay null.
     */
    private static class ViewHolder {
        public RecyclingImageView icon;
        public TextView nameText;
        public TextView sizeText;
        public TextView sizeText1;
        public TextView percentText;
        public ProgressBar downloadingProgress;
        public ProgressBar pauseProgress;
        public ImageView cancelButton;
        public ImageView shareButton;
        public ImageView deleteButton;
        public RelativeLayout headLayout;
        public LinearLayout deleteAllButton;
        public ProgressBar playingProgress;
        public RelativeLayout itemContainer;
        public View headBg;
        private ImageView fbShareButton;
        private ImageView twShareButton;
        private ImageView mgShareButton;

        private ImageView whatsappShareButton;
        private RelativeLayout installBlock;
        private RelativeLayout shareBlock;
        private ImageView deleteApkButton;

    }

    /**
     * Builds or reuses a downloading row for the task at this position and registers its holder
     * for in-place progress updates.
     */
    private View bindDownloadingView(int position, View view) {
        DownloadTask task = downloadingTasks.get(position);

        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.downloading_list_item_layout, null);
            holder = new ViewHolder();
            holder.icon = (RecyclingImageView) view.findViewById(R.id.item_icon);
            holder.nameText = (TextView) view.findViewById(R.id.app_name);
            holder.sizeText = (TextView) view.findViewById(R.id.task_size);
            holder.sizeText1 = (TextView) view.findViewById(R.id.task_size1);
            holder.percentText = (TextView) view.findViewById(R.id.task_percent);
            holder.headBg = view.findViewById(R.id.history_head_bg);

            holder.downloadingProgress = (ProgressBar) view.findViewById(R.id.progressbar_downloading);
            holder.pauseProgress = (ProgressBar) view.findViewById(R.id.progressbar_pause);
            holder.cancelButton = (ImageView) view.findViewById(R.id.download_cancle_button);
            holder.shareButton = (ImageView) view.findViewById(R.id.download_share_button);
            // Cancel and share buttons both go to onClick, which tells them apart by view id and
            // finds the task by the URL tag set in bindViewHolder.
            holder.cancelButton.setOnClickListener(this);
            holder.shareButton.setOnClickListener(this);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // A reused view still carries its previous URL on the icon tag, so that stale entry is
            // dropped before the holder is bound to a new task.
            downloadingHolders.remove(holder.icon.getTag().toString());
        }

        bindViewHolder(holder, task);

        // Only position 0, the first unfinished task after sorting, shows the header background.
        if (position == 0) {
            holder.headBg.setVisibility(View.VISIBLE);
        } else {
            holder.headBg.setVisibility(View.GONE);
        }
        // Register the holder under the new URL for refreshDownloadingTask and drop any
        // finished-row entry for the same URL, so each bind leaves the URL in one map.
        downloadingHolders.put(task.getUrl(), holder);
        downloadedHolders.remove(task.getUrl());
        return view;
    }

    /**
     * These keep the share state across the asynchronous short-URL request, since onResponse
     * and onError read them later. Only the most recent share's target is kept.
     */
    private int shareType;
    private Sticker sticker;
    private String stickerFilePath;

    /**
     * @param target share target: 1 WhatsApp, 2 Messenger, 3 Twitter
     */
    private void shareStickerByType(int target) {
        shareType = target;
        // Only sticker tasks, update type 7, are shared here; other types do nothing.
        if (selectedTask.getUpdateType() == 7) {
            Sticker sticker = Sticker.convertToSticker(selectedTask);
            this.sticker = sticker;
            // The field is assigned before this check, so when conversion yields null, a later
            // onError also sees null and skips sharing.
            if (sticker == null) {
                return;
            }
            stickerFilePath = this.sticker.getStickerDownloadFilePath();
            // Sharing needs the sticker file on disk; with an empty path or a missing file nothing
            // happens.
            if (!TextUtils.isEmpty(stickerFilePath) && new File(stickerFilePath).exists()) {
                String shareUrl = sticker.getShareShortUrl();
                // A short URL already on the sticker is used at once. Without one, a request is
                // sent, and sharing finishes in onResponse or onError.
                if (!TextUtils.isEmpty(shareUrl)) {
                    ShareUtils.shareToApp(context, sticker, stickerFilePath, shareUrl, target);
                    StatisticsHelper.reportStickerPublish(sticker);
                } else {
                    // Each target t from 1 to 3 asks for a short URL keyed by buildShareKey(2, t),
                    // with this adapter as listener, so the reply arrives in onResponse or
                    // onError; any other target sends nothing.
                    switch (target) {
                    case 1:
                        ShareUtils.shareShortUrl(StatisticsHelper.buildShareKey(2, 1), sticker, this);
                        break;
                    case 2:
                        ShareUtils.shareShortUrl(StatisticsHelper.buildShareKey(2, 2), sticker, this);
                        break;
                    case 3:
                        ShareUtils.shareShortUrl(StatisticsHelper.buildShareKey(2, 3), sticker, this);
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * getDownloadedSize is treated as bytes done and getFileSize as the total in bytes. Both progress
     * bars use the same pair, so the switch between paused and running keeps the fill level.
     */
    private void bindViewHolder(ViewHolder holder, DownloadTask task) {
        int progress = task.getDownloadedSize();
        int total = task.getFileSize();
        loadIcon(holder, task);

        // The icon tag records the URL this holder is bound to; the row builders read it back on
        // reuse to unregister the old URL.
        holder.icon.setTag(task.getUrl());
        holder.nameText.setText(task.getName());
        if (2 == task.getStatus()) {
            // status 2: show the download speed
            holder.percentText.setVisibility(View.VISIBLE);
            holder.percentText.setText(FileTypeUtils.formatSpeed(task.getDownloadSpeed()));
        } else {
            holder.percentText.setVisibility(View.INVISIBLE);
        }
        holder.downloadingProgress.setMax(total);
        holder.downloadingProgress.setProgress(progress);
        holder.pauseProgress.setMax(total);
        holder.pauseProgress.setProgress(progress);
        // The buttons carry the URL so onClick can look up the task through DownloadManager.
        holder.cancelButton.setTag(task.getUrl());
        holder.shareButton.setTag(task.getUrl());

        // Pending and error tasks show the static pause bar with a resume icon, except a task that
        // is also completed with update type 7, which only gets the share icon and leaves bar
        // visibility as it was.
        if (task.isPendingStatus() || task.isErrorStatus()) {
            if (task.isCompletedStatus() && 7 == task.getUpdateType()) {
                holder.shareButton.setImageResource(R.drawable.sticker_share_selector);
            } else {
                holder.downloadingProgress.setVisibility(View.GONE);
                holder.pauseProgress.setVisibility(View.VISIBLE);
                holder.shareButton.setImageResource(R.drawable.download_resum_bg);
            }
        } else {
            // Every other status shows the moving bar and the pause icon.
            holder.downloadingProgress.setVisibility(View.VISIBLE);
            holder.pauseProgress.setVisibility(View.GONE);
            holder.shareButton.setImageResource(R.drawable.download_pause_bg);
        }

        holder.sizeText.setVisibility(View.VISIBLE);
        // The two byte counts are formatted separately and joined with a slash, giving
        // downloaded/total with units chosen by Formatter.
        holder.sizeText.setText(Formatter.formatFileSize(context, progress) + "/" + Formatter.formatFileSize(context, total));
        holder.sizeText1.setVisibility(View.GONE);
    }

    /**
     * Opens the single-item delete confirmation for a task URL. The custom layout is set on the
     * window after show(), because AlertDialog builds its own content when first shown and would
     * replace a layout set earlier. The checkbox starts checked and is handed, with the URL, to
     * DeleteConfirmListener, which handles the confirm click.
     */
    private void showDeleteDialog(String url) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();

        Window window = dialog.getWindow();

        window.setContentView(R.layout.dialog_layout);
        window.setGravity(Gravity.CENTER);
        ImageView iconView = (ImageView) window.findViewById(R.id.dialog_icon);
        TextView contentView = (TextView) window.findViewById(R.id.dialog_title);
        CheckBox checkbox = (CheckBox) window.findViewById(R.id.check_box);
        checkbox.setChecked(true);
        checkbox.setVisibility(View.VISIBLE);
        checkbox.setText(R.string.delete_local_one_file);
        contentView.setText(R.string.delete_file_one_tips);
        iconView.setImageResource(R.drawable.question_icon);

        Button cancelButton = (Button) window.findViewById(R.id.home_reviews_no);

        cancelButton.setOnClickListener(new DeleteCancelListener(this, dialog));

        ImageView closeButton = (ImageView) window.findViewById(R.id.upgrade_cancle);
        closeButton.setOnClickListener(new DeleteCloseListener(this, dialog));

        Button confirmButton = (Button) window.findViewById(R.id.home_reviews_ok);

        confirmButton.setOnClickListener(new DeleteConfirmListener(this, dialog, url, checkbox));
    }

    /**
     * Relies on the sort in loadTasks placing unfinished tasks first. With 5 tasks of which 2 are
     * finished the boundary is 3: positions 0 to 2 are downloading rows, position 3 is
     * TYPE_DOWNLOADED_LAST, the first finished row, and position 4 is TYPE_DOWNLOADED.
     */
    private int getTypeForPosition(int position) {
        int downloadingSize = downloadingTasks.size() - finishedTasks.size();
        return position < downloadingSize ? TYPE_DOWNLOADING : position == downloadingSize ? TYPE_DOWNLOADED_LAST : TYPE_DOWNLOADED;
    }

    /**
     * Builds or reuses a finished row other than the first; its head layout is hidden, which
     * leaves the head layout to the TYPE_DOWNLOADED_LAST row.
     */
    private View getDownloadedView(int position, View view) {
        DownloadTask task = downloadingTasks.get(position);
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.downloaded_list_item_layout, null);

            holder = new ViewHolder();
            holder.icon = (RecyclingImageView) view.findViewById(R.id.item_icon);
            holder.nameText = (TextView) view.findViewById(R.id.app_name);
            holder.sizeText = (TextView) view.findViewById(R.id.task_size);
            holder.shareButton = (ImageView) view.findViewById(R.id.download_share_button);
            holder.deleteButton = (ImageView) view.findViewById(R.id.download_delete_button);
            holder.headLayout = (RelativeLayout) view.findViewById(R.id.history_head_layout);
            holder.headBg = view.findViewById(R.id.history_head_bg);
            holder.headLayout.setVisibility(View.GONE);
            holder.deleteAllButton = (LinearLayout) view.findViewById(R.id.download_delete_all_button);
            holder.playingProgress = (ProgressBar) view.findViewById(R.id.progressbar_playing);
            holder.fbShareButton = (ImageView) view.findViewById(R.id.iv_fb_share);
            holder.twShareButton = (ImageView) view.findViewById(R.id.iv_tw_share);
            holder.mgShareButton = (ImageView) view.findViewById(R.id.iv_mg_share);
            holder.whatsappShareButton = (ImageView) view.findViewById(R.id.iv_whatsapp_share);
            holder.shareBlock = (RelativeLayout) view.findViewById(R.id.rl_share_block);
            holder.installBlock = (RelativeLayout) view.findViewById(R.id.rl_install_block_apk);
            holder.deleteApkButton = (ImageView) view.findViewById(R.id.download_delete_button_apk);
            holder.itemContainer = (RelativeLayout) view.findViewById(R.id.download_item_container);
            // The whole row takes taps, which can open a sticker, and long presses, which open the
            // menu; its tag is the URL set in bindDownloadedHolder.
            holder.itemContainer.setOnClickListener(this);
            holder.itemContainer.setOnLongClickListener(this);
            holder.shareButton.setOnClickListener(this);
            holder.deleteAllButton.setOnClickListener(this);
            holder.deleteButton.setOnClickListener(this);
            holder.fbShareButton.setOnClickListener(this);
            holder.twShareButton.setOnClickListener(this);
            holder.mgShareButton.setOnClickListener(this);
            holder.whatsappShareButton.setOnClickListener(this);
            holder.deleteApkButton.setOnClickListener(this);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            if (holder == null) {
                view = null;
                return view;
            }
            downloadedHolders.remove(holder.icon.getTag().toString());
        }

        bindDownloadedHolder(holder, task);
        downloadedHolders.put(task.getUrl(), holder);
        downloadingHolders.remove(task.getUrl());
        return view;
    }

    /**
     * Uses the same layout as showDeleteDialog, with the window width set to the screen width less
     * 40 dp: on a 1080 px screen where dpToPx turns 40 dp into 120 px, the dialog is 960 px wide.
     * The checkbox keeps the label it has in the layout.
     */
    private void showDeleteAllDialog() {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 40.0F), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.dialog_layout);
        window.setGravity(Gravity.CENTER);
        ImageView iconView = (ImageView) window.findViewById(R.id.dialog_icon);
        TextView contentView = (TextView) window.findViewById(R.id.dialog_title);
        CheckBox checkbox = (CheckBox) window.findViewById(R.id.check_box);
        checkbox.setVisibility(View.VISIBLE);
        checkbox.setChecked(true);
        contentView.setText(context.getResources().getString(R.string.delete_file_tips));
        iconView.setImageResource(R.drawable.question_icon);

        Button cancelButton = (Button) window.findViewById(R.id.home_reviews_no);

        cancelButton.setOnClickListener(new DeleteAllCancelListener(this, dialog));

        ImageView closeButton = (ImageView) window.findViewById(R.id.upgrade_cancle);
        closeButton.setOnClickListener(new DeleteAllCloseListener(this, dialog));

        Button confirmButton = (Button) window.findViewById(R.id.home_reviews_ok);

        // No URL is passed here, unlike the single-item dialog.
        confirmButton.setOnClickListener(new DeleteAllConfirmListener(this, dialog, checkbox));
    }

    /**
     * Every clickable view in the finished row gets the task URL as its tag, because onClick and
     * onLongClick find the task only through that tag.
     */
    private void bindDownloadedHolder(ViewHolder holder, DownloadTask task) {
        int total = task.getFileSize();

        loadIcon(holder, task);

        holder.icon.setTag(task.getUrl());
        holder.shareButton.setTag(task.getUrl());
        holder.deleteButton.setTag(task.getUrl());
        holder.itemContainer.setTag(task.getUrl());
        holder.fbShareButton.setTag(task.getUrl());
        holder.mgShareButton.setTag(task.getUrl());
        holder.twShareButton.setTag(task.getUrl());
        holder.whatsappShareButton.setTag(task.getUrl());
        holder.deleteApkButton.setTag(task.getUrl());
        // Update types 0 and 1 show the install block and type 7 the share block; any other type
        // leaves both blocks as the reused view had them.
        if (task.getUpdateType() == 0 || task.getUpdateType() == 1) {
            holder.shareBlock.setVisibility(View.GONE);
            holder.installBlock.setVisibility(View.VISIBLE);
            holder.shareButton.setImageResource(R.drawable.download_install_bg);
            holder.playingProgress.setProgress(0);
        } else if (7 == task.getUpdateType()) {
            holder.installBlock.setVisibility(View.GONE);
            holder.shareBlock.setVisibility(View.VISIBLE);
            holder.shareButton.setImageResource(R.drawable.sticker_share_selector);
        }

        holder.nameText.setText(task.getName());
        holder.sizeText.setText(Formatter.formatFileSize(context, total));
    }

    /**
     * Chooses what the row's main button does. Active tasks are checked first and cancelled
     * through the download service; statuses 3 and 6 are retried only when the task is not active;
     * a completed task reaches the install path; any other status does nothing.
     */
    private void runTaskAction(DownloadTask task) {
        if (task.isActiveStatus()) {
            DownloadServiceConnector.getInstance().getService().cancelTask(task);
        } else if (task.getStatus() != 3 && task.getStatus() != 6) {
            if (task.isCompletedStatus()) {
                // For completed tasks, a true result only shows the toast. Otherwise update types
                // 0 and 1 install the APK from the file path.
                if (DownloadTasks.resetIfFileMissing(task)) {
                    DialogUtils.showToastResource(R.string.file_deleteed_tips);
                } else {
                    if (task.getUpdateType() != 7 && ((task.getUpdateType() == 0) || (task.getUpdateType() == 1))) {
                        // Only update types 0 and 1 get here, so the file at the task path is
                        // installed as an APK.
                        File file = new File(task.getFilePath());
                        AppHelper.installApk(context, file);
                    }
                }
            }
        } else {
            DownloadServiceConnector.getInstance().getService().retryTask(task);
        }
    }

    /**
     * Builds the first finished row. It binds like getDownloadedView but never hides headLayout,
     * so this row keeps the head layout as inflated.
     */
    private View getLastDownloadedView(int position, View view) {
        DownloadTask task = downloadingTasks.get(position);
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.downloaded_list_item_layout, null);

            holder = new ViewHolder();
            holder.icon = (RecyclingImageView) view.findViewById(R.id.item_icon);
            holder.nameText = (TextView) view.findViewById(R.id.app_name);
            holder.sizeText = (TextView) view.findViewById(R.id.task_size);
            holder.shareButton = (ImageView) view.findViewById(R.id.download_share_button);
            holder.deleteButton = (ImageView) view.findViewById(R.id.download_delete_button);
            holder.headLayout = (RelativeLayout) view.findViewById(R.id.history_head_layout);
            holder.headBg = view.findViewById(R.id.history_head_bg);
            holder.deleteAllButton = (LinearLayout) view.findViewById(R.id.download_delete_all_button);
            holder.playingProgress = (ProgressBar) view.findViewById(R.id.progressbar_playing);
            holder.itemContainer = (RelativeLayout) view.findViewById(R.id.download_item_container);
            holder.itemContainer.setOnClickListener(this);
            holder.itemContainer.setOnLongClickListener(this);
            holder.fbShareButton = (ImageView) view.findViewById(R.id.iv_fb_share);
            holder.twShareButton = (ImageView) view.findViewById(R.id.iv_tw_share);
            holder.mgShareButton = (ImageView) view.findViewById(R.id.iv_mg_share);
            holder.whatsappShareButton = (ImageView) view.findViewById(R.id.iv_whatsapp_share);
            holder.shareBlock = (RelativeLayout) view.findViewById(R.id.rl_share_block);
            holder.installBlock = (RelativeLayout) view.findViewById(R.id.rl_install_block_apk);
            holder.deleteApkButton = (ImageView) view.findViewById(R.id.download_delete_button_apk);

            holder.shareButton.setOnClickListener(this);
            holder.deleteAllButton.setOnClickListener(this);
            holder.deleteButton.setOnClickListener(this);
            holder.fbShareButton.setOnClickListener(this);
            holder.twShareButton.setOnClickListener(this);
            holder.mgShareButton.setOnClickListener(this);
            holder.whatsappShareButton.setOnClickListener(this);
            holder.deleteApkButton.setOnClickListener(this);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            downloadedHolders.remove(holder.icon.getTag().toString());
        }
        bindDownloadedHolder(holder, task);
        downloadedHolders.put(task.getUrl(), holder);
        downloadingHolders.remove(task.getUrl());
        return view;
    }

    private void initMenu() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View menuMainView = layoutInflater.inflate(R.layout.download_menu_layout, null);

        // The popup is focusable, so its content view can receive the key events that
        // MenuKeyListener is given below.
        menuPopup = new PopupWindow(menuMainView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        menuPopup.setTouchable(true);
        menuPopup.setOutsideTouchable(true);
        // A background drawable is set, here wrapping a null bitmap, because on older platform
        // versions a PopupWindow is dismissed by an outside touch only when it has a background.
        menuPopup.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        menuPopup.getContentView().setFocusableInTouchMode(true);
        menuPopup.getContentView().setFocusable(true);
        menuPopup.getContentView().setOnKeyListener(new MenuKeyListener(this));
        shareLayout = menuMainView.findViewById(R.id.llshare);
        setLayout = menuMainView.findViewById(R.id.llset);
        deleteLayout = menuMainView.findViewById(R.id.lldelete);
        shareLayout.setOnClickListener(this);
        setLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
    }

    /**
     * When the task has a non-blank hash, that string is given to Glide as the image source with
     * the sticker placeholder. Otherwise the default icon depends on update type: 2 gets the
     * picture default, 7 and -1 the sticker default, and any other type leaves the image view as
     * it was.
     */
    private void loadIcon(ViewHolder holder, DownloadTask task) {
        if (holder == null) {
            return;
        }
        if (!FileTypeUtils.isBlank(task.getHash())) {
            Glide.with(context).load(task.getHash()).placeholder(R.drawable.sticker_default_icon).into(holder.icon);
        } else {
            if (task.getUpdateType() == 2) {
                holder.icon.setImageResource(R.drawable.picture_default);
            }
            if (task.getUpdateType() == 7) {
                holder.icon.setImageResource(R.drawable.sticker_default_icon);
            }
            if (task.getUpdateType() == -1) {
                holder.icon.setImageResource(R.drawable.sticker_default_icon);
            }

        }
    }

    /**
     * A long press on a finished row opens the popup menu at the row for that row's task.
     */
    @Override
    public boolean onLongClick(View v) {
        // The long-pressed view is the row container, whose tag is the task URL; returning true
        // consumes the press so no click follows it.
        selectedTask = DownloadManager.getInstance().getTask(v.getTag().toString());
        menuPopup.showAsDropDown(v);
        return true;
    }

    /**
     * Does nothing when the popup is not showing; each menu action calls it before acting.
     */
    final void dismissMenu() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    /**
     * Replaces both lists with new ones rather than clearing them, and does not notify the list
     * itself. Each task goes into downloadingTasks and completed ones also into finishedTasks; the
     * sort then moves completed ones to the end. With a null map both lists stay empty and
     * getCount returns 0.
     */
    public void loadTasks() {
        ArrayMap<String, DownloadTask> tasks = DownloadManager.getInstance().getActiveTasks();

        downloadingTasks = new ArrayList<DownloadTask>();
        finishedTasks = new ArrayList<DownloadTask>();
        if (tasks != null) {
            for (String key : tasks.keySet()) {
                DownloadTask task = tasks.get(key);
                downloadingTasks.add(task);
                if (task.isCompletedStatus()) {
                    finishedTasks.add(task);
                }
            }
            Collections.sort(downloadingTasks, new TaskComparator());
        }
    }

    /**
     * Completed tasks sort after unfinished ones because Boolean false orders before true. Among
     * completed tasks the later lastUpdateTime comes first; among unfinished ones the earlier
     * comes first. For example unfinished A at time 5, unfinished B at 9, completed C at 3 and
     * completed D at 8 sort as A, B, D, C.
     */
    public class TaskComparator implements Comparator {
        public int compareTasks(DownloadTask task1, DownloadTask task2) {
            int compare = -1;
            if (task1.isCompletedStatus() || task2.isCompletedStatus()) {
                compare = Boolean.valueOf(task1.isCompletedStatus()).compareTo(task2.isCompletedStatus());
                if (compare == 0) {
                    compare = Long.valueOf(task2.getLastUpdateTime()).compareTo(task1.getLastUpdateTime());
                }
            } else {

                compare = Boolean.valueOf(task1.isCompletedStatus()).compareTo(task2.isCompletedStatus());
                if (compare == 0) {
                    compare = Long.valueOf(task1.getLastUpdateTime()).compareTo(task2.getLastUpdateTime());
                }
            }
            return compare;
        }

        @Override
        public int compare(Object paramObject1, Object paramObject2) {
            return compareTasks((DownloadTask) paramObject1, (DownloadTask) paramObject2);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return getTypeForPosition(position);
    }

    @Override
    public int getCount() {
        return downloadingTasks != null ? downloadingTasks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return downloadingTasks != null ? downloadingTasks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The builder is chosen by the same position rule that getItemViewType reports, and ListView
     * reuses a convertView only for rows of the same type, so a reused view always has the
     * matching layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getTypeForPosition(position) == TYPE_DOWNLOADING) {
            convertView = bindDownloadingView(position, convertView);
            // Downloading rows drop any click listener on the row itself; their cancel and share
            // buttons keep their own.
            convertView.setOnClickListener(null);
        } else if (getTypeForPosition(position) == TYPE_DOWNLOADED) {
            convertView = getDownloadedView(position, convertView);
        } else if (getTypeForPosition(position) == TYPE_DOWNLOADED_LAST) {
            convertView = getLastDownloadedView(position, convertView);
        }
        return convertView;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        DownloadTask task = null;
        String taskId = null;
        // A tagged view sets task and selectedTask from its URL; an untagged menu item leaves task
        // null and selectedTask as the last tagged click set it. taskId is the raw tag, used as
        // the URL for deleteByUrl.
        if (v.getTag() != null) {
            taskId = v.getTag().toString();
            task = DownloadManager.getInstance().getTask(taskId);
            selectedTask = task;
        }
        switch (v.getId()) {
        case R.id.llshare:
            dismissMenu();
            // Sticker tasks open the share-image screen only when the downloaded file exists;
            // other types go through shareApp with the file path.
            if (selectedTask.getUpdateType() == 7) {
                Sticker sticker = Sticker.convertToSticker(selectedTask);
                String downloadFilePath = selectedTask.getFilePath();
                File downloadFile = new File(downloadFilePath);
                if (!FileTypeUtils.isBlank(downloadFilePath) && downloadFile.exists()) {
                    String stickerShareUrl = sticker.getShareUrl();
                    String shareHomeUrl = sticker.getShareHomeUrl();
                    // The source tag fills the pubID placeholder with the sticker id, so id 42
                    // gives "90_10_2_0_42".
                    String shareFrom = "90_10_2_0_{pubID}".replace("{pubID}", String.valueOf(sticker.getId()));
                    ShareUtils.openShareImageActivity(context, downloadFilePath, stickerShareUrl, shareHomeUrl, shareFrom);
                }
            } else {
                ShareUtils.shareApp(selectedTask.getFilePath(), context, "2");
            }
            break;
        case R.id.lldelete:
            dismissMenu();
            if (selectedTask != null) {
                showDeleteDialog(selectedTask.getUrl());
            }
            break;
        case R.id.download_cancle_button:
            DownloadServiceConnector.getInstance().getService().deleteByUrl(taskId, true);
            // The stat event is logged only for update type 0 tasks whose package name equals this
            // app's own, and only after the delete request is sent.
            if (task != null && task.getUpdateType() == 0
                    && AppHelper.getPackageName(context).equals(task.getPackageName())) {
                StatLogger.getInstance().logEvent("10001", "12_4_0_0_0");
            }

            break;
        case R.id.download_share_button:
            // The same button pauses, resumes or installs, depending on status. See runTaskAction.
            runTaskAction(task);
            break;
        case R.id.download_delete_all_button:
            showDeleteAllDialog();
            break;
        // Both row delete buttons and the menu delete open the same single-item dialog for
        // selectedTask, which a button click has just set from its URL tag.
        case R.id.download_delete_button:
            if (selectedTask != null) {
                showDeleteDialog(selectedTask.getUrl());
            }
            break;
        case R.id.download_delete_button_apk:
            if (selectedTask != null) {
                showDeleteDialog(selectedTask.getUrl());
            }
            break;
        case R.id.llset:
            dismissMenu();
            if (selectedTask.getUpdateType() == 2) {
            }
            break;
        case R.id.download_item_container:
            // A row tap opens the sticker only for status 5 with update type 7; other rows ignore
            // it.
            if (5 == selectedTask.getStatus() && selectedTask.getUpdateType() == 7) {
                StickerOpener.openDownloadedSticker(context, task);
            }
            break;
        case R.id.iv_mg_share:
            shareStickerByType(2);
            break;
        case R.id.iv_fb_share:
            // Target 4 skips the file check that shareStickerByType makes and passes a null file
            // path, so only the URL is shared.
            shareType = 4;
            if (selectedTask.getUpdateType() == 7) {
                Sticker sticker = Sticker.convertToSticker(selectedTask);
                this.sticker = sticker;
                if (sticker == null) {
                    return;
                }
                String shareUrl = sticker.getShareShortUrl();
                if (TextUtils.isEmpty(shareUrl)){
                    ShareUtils.shareShortUrl(StatisticsHelper.buildShareKey(2, 4), sticker, this);
                }else {
                    ShareUtils.shareToApp(context, sticker, null, shareUrl, 4);
                    StatisticsHelper.reportStickerPublish(sticker);
                }
            }
            break;
        case R.id.iv_tw_share:
            shareStickerByType(3);
            break;
        case R.id.iv_whatsapp_share:
            shareStickerByType(1);
            break;
        default:
            break;

        }
    }

    /**
     * Redraws one downloading row in place without notifying the list. Completed tasks and URLs
     * with no registered holder are ignored, so a task that finishes moves to the finished section
     * only after loadTasks and a data change.
     */
    public void refreshDownloadingTask(DownloadTask task) {
        if (!task.isCompletedStatus()) {
            ViewHolder holder = downloadingHolders.get(task.getUrl());
            if (holder != null) {
                bindViewHolder(holder, task);
            }

        }
    }

    @Override
    public void onError(VolleyError error, Object id) {
        // Other request types are ignored. A failed short-URL request still completes the share,
        // using a link built by buildShareUrl from the sticker's share home URL and the source
        // template; target 4 again passes no file.
        if (id instanceof ShortUrlRequest) {
            if (sticker == null) {
                return;
            }
            String shareUrl = ShareUtils.buildShareUrl(sticker.getShareHomeUrl(), "90_10_2_0_{pubID}");
            if (shareType == 1) {
                ShareUtils.shareToApp(context, sticker, stickerFilePath, shareUrl, 1);
            } else if (shareType == 2) {
                ShareUtils.shareToApp(context, sticker, stickerFilePath, shareUrl, 2);
            } else  if (shareType == 3) {
                ShareUtils.shareToApp(context, sticker, stickerFilePath, shareUrl, 3);
            }  else if (shareType == 4) {
                ShareUtils.shareToApp(context, sticker, null, shareUrl, 4);
            }
            // Reported whenever a sticker is set, even when shareType matched none of the
            // branches.
            StatisticsHelper.reportStickerPublish(sticker);
        }
    }

    @Override
    public void onResponse(Object response, Object id, boolean cache) {
        // The response is taken as the short URL string and stored in the sticker's shareShortUrl
        // field before sharing; a null response sends nothing.
        if (id instanceof ShortUrlRequest && response != null) {
            sticker.shareShortUrl = (String) response;
            if (shareType == 1) {
                ShareUtils.shareToApp(context, sticker, stickerFilePath, (String) response, 1);
            } else if (shareType == 2) {
                ShareUtils.shareToApp(context, sticker, stickerFilePath, (String) response, 2);
            } else  if (shareType == 3) {
                ShareUtils.shareToApp(context, sticker, stickerFilePath, (String) response, 3);
            }  else if (shareType == 4) {
                ShareUtils.shareToApp(context, sticker, null, (String) response, 4);
            }
            StatisticsHelper.reportStickerPublish(sticker);
        }
    }
}
