package com.uc.sticker.download.task;

import java.util.concurrent.Callable;

/**
 * 分块下载包装
 */
class SegmentCallable implements Callable<Void> {

    final SegmentWorker downloader;

    SegmentCallable(SegmentWorker downloader) {
        this.downloader = downloader;
    }

    /**
     * startedFlag is set before downloading. SegmentFuture.done uses it to tell a run that began
     * from one cancelled before starting. The thread is also dropped to background priority.
     */
    public Void download() throws Exception {
        downloader.startedFlag.set(true);
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        downloader.download();
        return null;
    }

	@Override
	@SuppressWarnings("unchecked")
	public Void call() throws Exception{
		return download();
	}
}
