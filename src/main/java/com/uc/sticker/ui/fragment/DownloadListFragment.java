/*
 * Base list fragment that places loading, no-result and no-network placeholders over its content
 * and receives download and service events. getExtraView inflates the placeholder layout and
 * caches its views. onViewStateChanged then swaps between the placeholder layer and the content by
 * state code. The listener callbacks are empty hooks for subclasses. A tap on the refresh area
 * calls lazyLoad, which is empty here.
 */
package com.uc.sticker.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.library.fragment.LazyFragment;
import com.uc.sticker.R;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.download.listener.BatchListener;
import com.uc.sticker.download.listener.DownloadDispatcher;
import com.uc.sticker.download.listener.TaskListener;
import com.uc.sticker.observer.ServiceListener;
import com.uc.sticker.manager.StatusObservable;
import com.uc.sticker.utils.DialogUtils;

import java.util.List;

/**
 * 列表fragment
 */
public abstract class DownloadListFragment extends LazyFragment implements View.OnClickListener,
        TaskListener, BatchListener, ServiceListener {

    /**
     * 点击刷新
     */
    private RelativeLayout refreshLayout;
    /**
     * 进度条
     */
    private ImageView loadingView;
    /**
     * 没有数据
     * **/
    private TextView noResultView;
    /**
     * 没有网络
     * */
    private LinearLayout noNetView;

    /**
     * Each visibility helper does nothing while its view is null, which is the case until
     * getExtraView has inflated the placeholder layout.
     */
    private void setNoNetVisible(boolean visible) {
        if (noNetView != null) {
            if (visible) {
                noNetView.setVisibility(View.VISIBLE);
            } else {
                noNetView.setVisibility(View.GONE);
            }
        }
    }

    private void setNoResultVisible(boolean visible) {
        if (noResultView != null) {
            if (visible) {
                noResultView.setVisibility(View.VISIBLE);
            } else {
                noResultView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hiding also clears the view's animation, which undoes the spin started when it was shown.
     */
    private void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            if (visible) {
                loadingView.setVisibility(View.VISIBLE);
                DialogUtils.startSpinning(loadingView);
            } else {
                loadingView.setVisibility(View.GONE);
                loadingView.clearAnimation();
            }
        }
    }

    @Override
    protected View getExtraView() {
        // Returns null when no inflater is available; none of the placeholder fields get set, and
        // the visibility helpers stay no-ops.
        View extra = null;
        if (inflater != null) {
            extra = inflater.inflate(R.layout.common_target_base_view, null);
            loadingView = (ImageView) extra.findViewById(R.id.view_loading_target);
            noResultView = (TextView) extra.findViewById(R.id.view_no_result_target);
            noNetView = (LinearLayout) extra.findViewById(R.id.view_not_net_target);
            refreshLayout = (RelativeLayout) extra.findViewById(R.id.rl_refresh);
            // Taps on the refresh area reach onClick, which reruns lazyLoad.
            refreshLayout.setOnClickListener(this);
        }

        return extra;
    }

    /**
     * Empty hook called by the refresh tap; a subclass must override it for that tap to reload
     * anything.
     */
    protected void lazyLoad() {

    }

    /**
     * These download and service callbacks are empty defaults; subclasses override only the ones
     * they need.
     */
    @Override
    public void onTaskProgress(DownloadTask task, int downloadedSize) {

    }

    @Override
    public void onTaskStateChanged(DownloadTask task, int state) {

    }

    @Override
    public void onStateChanged(int state) {

    }
    
    @Override
    protected void onViewStateChanged(int state) {
        // Nothing happens while extraView is null, that is, before getExtraView has produced a
        // view.
        if (extraView != null) {
            // Every state except 104 first shows the placeholder layer and hides the content, so
            // the cases below only pick which placeholder is visible. An unknown code such as 99
            // still swaps to the placeholder layer but leaves the three placeholders as they were.
            if (104 != state) {
                // 显示ExtraView
                extraView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
            }

            switch (state) {
                // 加载中
                case 100:
                    setLoadingVisible(true);
                    setNoResultVisible(false);
                    setNoNetVisible(false);
                    break;
                // 没数据
                case 101:
                    setLoadingVisible(false);
                    setNoResultVisible(true);
                    setNoNetVisible(false);
                    break;
                // 无网络
                case 102:
                // Codes 102 and 103 fall through to the same no-network view.
                case 103:
                    setLoadingVisible(false);
                    setNoResultVisible(false);
                    setNoNetVisible(true);
                    break;
                // 主界面
                case 104:
                    // 104 is the only state that hides the placeholder layer and shows the
                    // content; the placeholder children keep whatever visibility they had.
                    extraView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onTaskChanged(DownloadTask task, int state) {

    }

    /**
     * Pairs with onDestroy(), which removes the same three registrations.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 添加监听
        StatusObservable.getInstance().registerObserver(this);
        DownloadDispatcher.getInstance().addTaskListener(this);
        DownloadDispatcher.getInstance().addBatchListener(this);
    }

    @Override
    public void onTaskDeleted(DownloadTask task, int state) {

    }

    @Override
    public void onTaskStarted(DownloadTask task) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onBatchUpdated(List<DownloadTask> tasks, int state) {

    }

    @Override
    public void onClick(View v) {

        // The view is compared by reference, so only the refresh layout cached in getExtraView
        // triggers a reload.
        if (refreshLayout == v) {

            lazyLoad();

        }

    }

    @Override
    public void onDestroy() {
        // Keeping the registrations after destruction would let the dispatcher and the observable
        // go on calling this fragment.
        super.onDestroy();
        // 移除监听
        DownloadDispatcher.getInstance().removeTaskListener(this);
        DownloadDispatcher.getInstance().removeBatchListener(this);
        StatusObservable.getInstance().unregisterObserver(this);
    }

}
