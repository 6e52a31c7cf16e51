/*
 * Abstract base fragment that receives download task, batch and service status notifications and
 * leaves every callback empty. It subscribes to the status observable and the download dispatcher
 * in onCreate and unsubscribes in onDestroy, so its subscriptions last from onCreate to onDestroy.
 */
package com.uc.sticker.ui.fragment;

import android.os.Bundle;

import com.android.library.fragment.BaseFragment;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.download.listener.BatchListener;
import com.uc.sticker.download.listener.DownloadDispatcher;
import com.uc.sticker.download.listener.TaskListener;
import com.uc.sticker.observer.ServiceListener;
import com.uc.sticker.manager.StatusObservable;

import java.util.List;

/**
 * 下载监听 通知处理
 */
public abstract class DownloadObserverFragment extends BaseFragment implements TaskListener,
        BatchListener, ServiceListener {

    /**
     * Each callback below is an empty default, so a subclass overrides only the events it needs.
     */
    @Override
    public void onTaskStarted(DownloadTask task) {

    }

    @Override
    public void onTaskProgress(DownloadTask task, int downloadedSize) {

    }

    @Override
    public void onBatchUpdated(List<DownloadTask> tasks, int state) {

    }

    @Override
    public void onTaskStateChanged(DownloadTask task, int state) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onTaskChanged(DownloadTask task, int state) {

    }

    /**
     * Registers with all three sources; onDestroy() removes the same three, so keep both lists
     * in step.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs before registering, so the base fragment is set up before this
        // fragment is handed to any listener list.
        super.onCreate(savedInstanceState);
        // 添加监听
        StatusObservable.getInstance().registerObserver(this);
        DownloadDispatcher.getInstance().addTaskListener(this);
        DownloadDispatcher.getInstance().addBatchListener(this);
    }

    @Override
    public void onTaskDeleted(DownloadTask task, int state) {

    }

    /**
     * Undoes every registration from onCreate(); without it the singletons keep calling this
     * fragment.
     */
    @Override
    public void onDestroy() {
        // super.onDestroy runs first, so the three removals below happen after the base teardown.
        super.onDestroy();
        // 移除监听
        DownloadDispatcher.getInstance().removeTaskListener(this);
        DownloadDispatcher.getInstance().removeBatchListener(this);
        StatusObservable.getInstance().unregisterObserver(this);
    }

}
