package com.uc.sticker.download.task;

import com.uc.sticker.utils.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 分块下载任务托管
 *
 */
class SegmentFuture extends FutureTask<Void> {

    final SegmentWorker downloader;

    SegmentFuture(SegmentWorker downloader, Callable<Void> runnable) {
        super(runnable);
        this.downloader = downloader;
    }

    /**
     * Runs after the download finishes or is cancelled. If startedFlag was never set, or the
     * downloader was stopped mid-run, the state becomes 3. A run that ended short of its range
     * becomes 6. Otherwise the state is left as it is.
     */
    @Override
    protected void done() {
        // Set first, whatever the outcome.
        downloader.finishedFlag.set(true);
        Logger.logDebug("Downloader", downloader.downloadTask.getName() + " segid:" + downloader.segment.getSegId() + " 线程跑完了");
        if (!downloader.startedFlag.get()) {
            downloader.changeState(3);
            Logger.logDebug("Downloader", downloader.downloadTask.getName() + " segid:" + downloader.segment.getSegId() + " 未开始就取消");
        } else if (downloader.isCancelled()) {
            downloader.changeState(3);
            Logger.logDebug("Downloader", downloader.downloadTask.getName() + " segid:" + downloader.segment.getSegId() + " 中途下载取消");
        } else if (downloader.getState() != 4 && downloader.readSize < downloader.getRequiredSize()) {
            // The stream ended before the range was read, or the segment failed before this flag
            // was set: it is reported again as failed, so the worker sees every segment finished.
            downloader.setState(6, downloader.getDetailCode());
        } else {
            Logger.logDebug("Downloader", downloader.downloadTask.getName() + " segid:" + downloader.segment.getSegId() + " 正常跑完了？？？");
        }
    }
}
