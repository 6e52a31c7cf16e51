/*
 * Base for fragments that show one of four layers (content, loading, network error, no result) and
 * reflect download activity in an optional title bar. onCreateView builds the container and
 * registers the listeners. showState switches layer visibility, and showNetworkError and
 * showNoResult create their overlays on first use. The download callbacks from DownloadDispatcher
 * update the title bar's running count, animation and not-installed mark, and each of them checks
 * hasTitle and titleHead first. A subclass must set contentView before onCreateView runs, or the
 * built container is not returned.
 */
package com.uc.sticker.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.uc.sticker.R;
import com.uc.sticker.common.AppConstants;
import com.uc.sticker.download.DownloadTasks;
import com.uc.sticker.download.listener.BatchListener;
import com.uc.sticker.download.listener.DownloadDispatcher;
import com.uc.sticker.download.listener.TaskListener;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.manager.StatusObservable;
import com.uc.sticker.observer.ServiceListener;
import com.uc.sticker.request.GsonRequest;
import com.uc.sticker.ui.widget.TitleHeadLayout;
import com.uc.sticker.utils.DialogUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Wraps a subclass contentView in a RelativeLayout with an optional title bar and overlays for
 * loading, network error and no result. Download and event listeners are added in onCreateView and
 * removed in onDestroyView.
 */
public abstract class BaseStickerFragment extends Fragment implements
        TaskListener, BatchListener,
        ServiceListener, GsonRequest.Listener {

    /**
     * The four state codes are fixed in the constructor, but showState switches on the literal
     * values 0 to 3, so changing a value here without changing the case labels breaks the mapping.
     */
    protected final int stateContent;
    protected final int stateEmpty;
    protected final int stateError;
    protected final int stateLoading;
    /**
     * Spinner inside progressView. createView sets it, and showState starts or clears its
     * animation.
     */
    ImageView loadingImage;
    /**
     * showContent sets this to false, and setLoadEnabled can set it either way.
     */
    protected boolean loadEnabled;
    protected RelativeLayout contentLayout;
    /**
     * Must be set by the subclass before onCreateView runs. If it is null, onCreateView returns
     * the superclass view, and the container built there is discarded.
     */
    protected View contentView;
    /**
     * onCreateView reads this to decide whether to build titleHead. Changing it afterwards only
     * turns the title updates in the download callbacks on or off.
     */
    protected boolean hasTitle;
    protected View networkErrorView;
    protected View noResultView;
    protected View progressView;
    protected boolean ready;
    protected TitleHeadLayout titleHead;
    /**
     * Top padding applied to the container in onCreateView. The constructor sets it to 0, so it
     * must be changed before onCreateView to have any effect.
     */
    int topPadding;
    /**
     * Chooses between the two network error layouts in createNetworkErrorView. The constructor
     * sets it to true.
     */
    private boolean useDefaultLayout;

    public BaseStickerFragment() {
        this.stateError = 0;
        this.stateLoading = 1;
        this.stateEmpty = 2;
        this.stateContent = 3;
        this.hasTitle = true;
        this.loadEnabled = true;
        this.ready = true;
        this.topPadding = 0;
        this.useDefaultLayout = true;
    }

    /**
     * Each add method does nothing until onCreateView has built contentLayout.
     */
    protected void addLoadingView() {
        if (contentLayout != null) {
            contentLayout.addView(progressView, createLayoutParams());
        }
    }

    protected void addNoResultView() {
        if (contentLayout != null) {
            contentLayout.addView(noResultView, createLayoutParams());
        }
    }

    protected void addErrorView() {
        if (contentLayout != null) {
            contentLayout.addView(networkErrorView, createLayoutParams());
        }
    }

    /**
     * Every overlay fills the container. With a title bar, a top margin of topbar_title_height
     * keeps the overlay below the title, which is added at the top with that same height. Without
     * a title, overlays start at the top edge inside the container's topPadding.
     */
    protected RelativeLayout.LayoutParams createLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        if (titleHead != null) {
            params.topMargin = (int) getResources().getDimension(R.dimen.topbar_title_height);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        }
        return params;
    }

    /**
     * Inflated with no parent, so the root's own layout params are dropped; addErrorView supplies
     * params from createLayoutParams instead.
     */
    private void createNetworkErrorView() {
        if (useDefaultLayout) {
            networkErrorView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.network_invalid_layout, null);
        } else {
            networkErrorView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.usercenter_network_invalid_layout, null);
        }
    }

    /**
     * Runs in onCreateView before the container exists. The loading overlay starts hidden and is
     * added later in onCreateView. An override should still set progressView and loadingImage
     * together, because showState clears loadingImage's animation whenever progressView is
     * non-null.
     */
    protected void createView(LayoutInflater inflater) {
        progressView = inflater.inflate(R.layout.progress_layout, null);
        loadingImage = (ImageView) progressView.findViewById(R.id.loadingAnim);
        progressView.setVisibility(View.GONE);
    }

    /**
     * Empty request callbacks; a subclass overrides them to handle results.
     */
    @Override
    public void onError(com.android.volley.VolleyError error, Object tag) {
    }

    @Override
    public void onResponse(Object first, Object second,
                               boolean flag) {
    }

    public TitleHeadLayout getTitleHead() {
        return titleHead;
    }

    public void onPrepareRefresh() {

    }

    /**
     * Not called in this class; when data is loaded is up to each subclass.
     */
    protected abstract void loadData();

    /**
     * Does nothing while the fragment is detached, because inflating the overlay needs the
     * activity.
     */
    public void showNetworkError() {
        if (getActivity() != null) {
            // The error view is made and added once; later calls only switch state.
            if (networkErrorView == null) {
                createNetworkErrorView();
                // Both network error layouts must contain rlrefresh, because this lookup is
                // dereferenced without a null check.
                networkErrorView.findViewById(R.id.rlrefresh).setOnClickListener(
                        new ReloadClickListener(this));
                addErrorView();
            }
            showState(stateError);
        }
    }

    /**
     * Uses the same create-once pattern as showNetworkError, with the no_result view wired to
     * RefreshClickListener.
     */
    public void showNoResult() {
        if (getActivity() != null) {
            if (noResultView == null) {
                noResultView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.search_no_result_layout, null);
                noResultView.findViewById(R.id.no_result).setOnClickListener(
                        new RefreshClickListener(this));
                addNoResultView();
            }
            showState(stateEmpty);
        }
    }

    /**
     * Unlike the other show methods, this does not check getActivity(), because it only changes
     * the visibility of views that already exist.
     */
    public void showLoadingView() {

        showState(stateLoading);
    }

    public void showContent() {
        showState(stateContent);
        loadEnabled = false;
    }

    @Override
    public void onTaskChanged(DownloadTask task, int state) {
        // Only state 3 from a non-silent task updates the count. A running count of 0 leaves the
        // last number shown.
        if (state == 3 && !task.isSilentDownload()) {
            if (titleHead != null && hasTitle) {
                int runningCount = DownloadTasks.getActiveTaskCount();
                if (runningCount != 0) {
                    titleHead.setDownloadProgress(runningCount);
                }
            }
        }
    }

    @Override
    public void onTaskStateChanged(DownloadTask task, int status) {
        // Completed or pending status stops the title animation once nothing is running. Only
        // completed tasks with update type 0 set the not-installed mark.
        if (hasTitle && titleHead != null && task != null) {
            if ((task.isCompletedStatusCode(status))
                    || (task.isPendingStatusCode(status))) {
                if (task.getUpdateType() == 0
                        && task.isCompletedStatusCode(status)) {
                    titleHead.setNotInstall(true);
                }

                if (!DownloadTasks.hasRunningDownload()) {
                    titleHead.stopDownloadAnimation();
                }
            }
        }
    }

    @Override
    public void onTaskDeleted(DownloadTask task, int state) {
        // Only state 8 from a non-silent task affects the title. The animation stops if nothing is
        // still running, and the not-installed mark is then recomputed from DownloadTasks.
        if ((state == 8)
                && (!task.isSilentDownload())) {
            if (!DownloadTasks.hasRunningDownload()) {
                if ((titleHead != null) && (hasTitle)) {
                    titleHead.stopDownloadAnimation();
                }
            }
            updateNotInstallState();
        }
    }

    @Override
    public void onTaskStarted(DownloadTask task) {
    }

    /**
     * Any progress from a non-silent task starts the title animation; the state-change, delete and batch
     * paths stop it once nothing is running.
     */
    @Override
    public void onTaskProgress(DownloadTask task, int downloadedSize) {
        if ((hasTitle) && (titleHead != null)
                && (task != null)
                && (!task.isSilentDownload()))
            titleHead.startDownloadAnimation();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStateChanged(int state) {
    }

    public void setHasTitle(boolean hasTitle) {
        this.hasTitle = hasTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateNotInstallState();
    }

    public void setLoadEnabled(boolean enabled) {
        this.loadEnabled = enabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Removed in onDestroyView(). Subclasses overriding either method must call super to keep
        // add and remove paired.
        StatusObservable.getInstance().registerObserver(this);
        DownloadDispatcher.getInstance().addTaskListener(this);
        DownloadDispatcher.getInstance().addBatchListener(this);

        createView(inflater);
        // Each container takes the next id from the shared counter AppConstants.nextViewId, which
        // is incremented on every call, so containers get distinct ids.
        contentLayout = new RelativeLayout(getActivity());
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout.setBackgroundResource(R.color.common_bg);
        contentLayout.setId(AppConstants.nextViewId++);
        contentLayout.setPadding(0, topPadding, 0,0);
        // The title is added before contentView so that createLayoutParams sees a non-null
        // titleHead and offsets the content below the title.
        if (hasTitle) {
            titleHead = new TitleHeadLayout(getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(
                    R.dimen.topbar_title_height));
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            contentLayout.addView(titleHead, params);
        }
        if (contentView != null) {
            contentLayout.addView(contentView, createLayoutParams());
        }
        // Added after the content, so the loading overlay is drawn on top of it in the
        // RelativeLayout.
        if (progressView != null) {
            addLoadingView();
        }
        // Callers get contentLayout only when contentView exists. The listeners registered above
        // stay registered either way, until onDestroyView removes them.
        return contentView == null ? super.onCreateView(inflater, container,
                savedInstanceState) : contentLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DownloadDispatcher.getInstance().removeTaskListener(this);
        DownloadDispatcher.getInstance().removeBatchListener(this);
        StatusObservable.getInstance().unregisterObserver(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets a private Fragment field to null by reflection after super.onDetach(). If the
            // field is missing or cannot be set, this throws RuntimeException.
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, null);
            return;
        } catch (NoSuchFieldException ex) {
            throw new RuntimeException(ex);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * After any known state exactly one layer is visible, and an unknown value changes nothing.
     * Overlays not yet created are skipped, so showState(0) before showNetworkError has run only
     * hides the content and loading views.
     */
    protected void showState(int state) {
        switch (state) {
            case 1: // loading
                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }
                if (progressView != null) {
                    progressView.setVisibility(View.VISIBLE);
                    // Spinning starts only in the loading state. Each of the other three states
                    // clears the animation before hiding progressView.
                    DialogUtils.startSpinning(loadingImage);
                }
                if (networkErrorView != null) {
                    networkErrorView.setVisibility(View.GONE);
                }
                if (noResultView != null) {
                    noResultView.setVisibility(View.GONE);
                }
                break;
            case 3: // content
                if (contentView != null) {
                    contentView.setVisibility(View.VISIBLE);
                }
                if (progressView != null) {
                    // Relies on loadingImage being non-null whenever progressView is, since
                    // createView sets both together.
                    loadingImage.clearAnimation();
                    progressView.setVisibility(View.GONE);
                }
                if (networkErrorView != null) {
                    networkErrorView.setVisibility(View.GONE);
                }
                if (noResultView != null) {
                    noResultView.setVisibility(View.GONE);
                }
                break;
            case 0: // network error
                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }
                if (progressView != null) {
                    loadingImage.clearAnimation();
                    progressView.setVisibility(View.GONE);
                }
                if (networkErrorView != null) {
                    networkErrorView.setVisibility(View.VISIBLE);
                }
                if (noResultView != null) {
                    noResultView.setVisibility(View.GONE);
                }
                break;
            case 2: // no result
                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }
                if (progressView != null) {
                    loadingImage.clearAnimation();
                    progressView.setVisibility(View.GONE);
                }
                if (networkErrorView != null) {
                    networkErrorView.setVisibility(View.GONE);
                }
                if (noResultView != null) {
                    noResultView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onBatchUpdated(List<DownloadTask> tasks, int state) {
        // State 9 ends a batch: stop the title animation if nothing is running, and refresh the
        // not-installed mark.
        if (state == 9) {
            if (!DownloadTasks.hasRunningDownload()) {
                if ((titleHead != null) && (hasTitle)) {
                    titleHead.stopDownloadAnimation();
                }
            }
            updateNotInstallState();
        }
    }

    /**
     * The mark follows whether any download has completed. It is also refreshed in
     * onActivityCreated(Bundle).
     */
    public void updateNotInstallState() {
        if (titleHead != null && hasTitle) {
            titleHead.setNotInstall(DownloadTasks.hasCompletedDownloads());
        }
    }
}
