/*
 * Drives one download task. download() either probes the server and prepares byte-range segments,
 * or, when no size is known, streams a chunked body straight into the temp file. After download()
 * returns true, prepareFile() needs the segments it set: it sizes the temp file, starts a
 * SegmentWorker for each unfinished segment and blocks in monitorProgress(), polling totals once a
 * second. Workers report back through onStateChanged, serialized on lock. handleSegmentState then
 * settles the task's final state, or splits the segment with the most bytes left so a finished
 * worker's share is reused. The stopped and stopSilently flags are shared with worker callbacks
 * and stop(), and they end both the retry loop and the monitor loop.
 */
package com.uc.sticker.download.task;

import android.text.TextUtils;

import com.uc.sticker.download.DownloadPaths;
import com.uc.sticker.download.DownloadTasks;
import com.uc.sticker.service.StatLogger;
import com.uc.sticker.utils.FileUtils;
import com.uc.sticker.utils.Logger;
import com.uc.sticker.utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 下载主线程，分段调度，分段下载线程依靠他来管理
 */
public class SegmentDownloader implements SegmentWorker.SegmentListener {
    DownloadTask task;
    DownloadManager stateReporter;
    /**
     * Segment records for this URL, shared with stateReporter through getSegments/putSegments so a
     * later download() resumes from them; splitting appends to this list.
     */
    CopyOnWriteArrayList<DownloadSegment> segments;
    /**
     * One worker per segment, filled in prepareFile and extended by splits; copy-on-write lets the
     * all-state checks iterate while a callback appends a new worker.
     */
    CopyOnWriteArrayList<SegmentWorker> segmentRunnables;
    /**
     * Set by stop() and by handleSegmentState once every worker reaches state 3, 4 or 6; it ends
     * the retry loop, the chunked read loop and monitorProgress.
     */
    private volatile boolean stopped = false;
    /**
     * When true, handleSegmentState ignores every callback and a stop during connection reports no
     * state 3.
     */
    private volatile boolean stopSilently = false;

    /**
     * onStateChanged holds this lock, so two workers finishing at once cannot both split or both
     * report a final state.
     */
    private Object lock = new Object();

    public SegmentDownloader(DownloadTask task) {
        this.task = task;
        stateReporter = DownloadManager.getInstance();
    }

    /**
     * Prefers the total after "/" in Content-Range, so "bytes 0-99/5000" gives 5000, and falls
     * back to Content-Length. A missing header, a "*" total or a value beyond int range throws
     * inside the try and leaves -1.
     */
    public static int getContentLength(HttpURLConnection conn) {
        int contentLength = -1;
        try {
            String clrange = conn.getHeaderField("Content-Range");
            if (!TextUtils.isEmpty(clrange)) {
                int i = clrange.indexOf("/");
                if (i >= 0) {
                    contentLength = Integer.valueOf(clrange.substring(i + 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (contentLength == -1) {
            try {
                contentLength = Integer.valueOf(conn.getHeaderField("Content-Length"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return contentLength;
    }

    /**
     * 当无法获得文件大小（chunked）的时候，直接用一个文件下载。此时无需创建分段。
     */
    private void readToFile(InputStream is) throws IOException {
        // Without mounted external storage the task fails at once with state 6, detail 3.
        if (!StorageUtils.isExternalStorageMounted()) {
            stateReporter.updateState(task, 6, 3);
            return;
        }
        //删除可能存在的缓存文件
        FileUtils.deleteRecursively(task.getTempFilePath());
        // DownloadPaths.prepareFile returns 0 on success; any other value is passed on as the
        // state 6 detail code.
        int preFlag = DownloadPaths.prepareFile(task);
        if (preFlag == 0) {
            stateReporter.updateState(task, 2, 0);
            FileOutputStream fos = new FileOutputStream(task.getTempFilePath());
            int count = -1;
            byte[] buffer = new byte[1024];
            int downloadedSize = 0;
            int lastDownloaded = 0;
            long start = System.currentTimeMillis();
            // stopped is checked before each read, so stop() ends the loop at the next 1 KB buffer
            // boundary, not in the middle of a blocking read.
            while (!stopped && (count = is.read(buffer)) != -1) {
                downloadedSize += count;
                fos.write(buffer, 0, count);
                long cur = System.currentTimeMillis();
                // A sample is taken once more than a second has passed, in whole KB since the last
                // sample: 2047 new bytes give 1 because of integer division.
                if (cur - start > 1000) {
                    //单线程下载，下载速度直接在这里计算
                    task.addSpeedSample((downloadedSize - lastDownloaded) / 1024);
                    stateReporter.updateProgress(task, downloadedSize, (downloadedSize - lastDownloaded) / 1024);
                    lastDownloaded = downloadedSize;
                    start = cur;
                }
            }
            fos.close();
            //通过stopped标志为true，读取完后跳出循环，为了防止跳出得不明不白，这里重新判断了count
            if (stopped) {
                stateReporter.updateState(task, 3, 0);
                return;
            }
            // Only a stream that ended on its own with at least one byte is marked state 4. The
            // received byte count is stored through setFileSize as the size.
            if (count == -1 && downloadedSize > 0) {
                //如果一开始下载就解析不到文件大小，则在这里设置当前下载的真实大小
                task.setFileSize(downloadedSize);
                stateReporter.updateState(task, 4, 0);
            }
        } else {
            stateReporter.updateState(task, 6, preFlag);
        }
    }

    /**
     * Segment count from size: up to 262144 bytes gives 1, up to 524288 gives 2, anything larger
     * gives 3, so 600000 gives 3.
     */
    public static int getSegmentCount(int fileSize) {
        if (fileSize <= 256 * 1024)
            return 1;
        else if (fileSize <= 256 * 1024 * 2)
            return 2;
        else
            return 3;
    }

    /**
     * Returns the worker other than except with the largest remaining size; on ties the earlier
     * one in the list wins, and null comes back when except is the only worker.
     */
    private SegmentWorker pickSplitTarget(SegmentWorker except) {
        SegmentWorker target = null;
        for (SegmentWorker seg : segmentRunnables) {
            if (seg != except && (target == null || target.getRemainingSize() < seg.getRemainingSize())) {
                target = seg;
            }
        }
        return target;
    }

    /**
     * Sums the bytes of every segment record, not of the workers, so split segments count once
     * each; it gives 0 before segments is set.
     */
    private int getDownloadedBytes() {
        int size = 0;
        if (segments != null) {
            for (DownloadSegment seg : segments) {
                size += seg.getDownloaded();
            }
        }
        return size;
    }

    @Override
    public void onStateChanged(SegmentWorker downloadTaskSegRunnable) {
        synchronized (lock) { handleSegmentState(downloadTaskSegRunnable); }
    }

    /**
     * The flags are set before the workers are stopped, so callbacks raised by the stopping
     * workers already see them.
     */
    public void stop(boolean silent) {
        this.stopped = true;
        stopSilently = silent;
        if (segmentRunnables != null)
            for (SegmentWorker seg : segmentRunnables) {
                if (seg != null)
                    seg.stop();
            }
    }

    /**
     * Returns true only when segments are ready for prepareFile; false means the task was
     * finished, failed or stopped here.
     */
    public boolean download() {
        // Single-file mode runs when the task is marked chunked or its size is not known;
        // otherwise the stored segments for the URL are reused or new ones are built without
        // contacting the server.
        boolean singleFileMode = (task.isChunkedDownload() || task.getFileSize() <= 0);
        if (!singleFileMode) {
            segments = (CopyOnWriteArrayList<DownloadSegment>) stateReporter.getSegments(task.getUrl());
            if (segments == null)
                createSegments();
            return true;
        } else {
            int errorCode = 0;
            int retry = 0;
            // Attempts repeat until the counter passes 500 or stop() is called; each failed
            // attempt sets errorCode, which is reported if attempts run out.
            while (retry <= 500 && !stopped) {
                retry++;
                // Open connection to URL.
                HttpURLConnection conn = null;
                try {
                    stateReporter.updateState(task, 2, 0);
                    // Each attempt opens getDownloadUrl(), so a redirect stored through updateDownloadUrl is
                    // used by the next attempt.
                    URL url = new URL(task.getDownloadUrl());
                    conn = DownloadTasks.openConnection(url);
                    // getResponseCode blocks on the network, so stopped is rechecked right after
                    // it.
                    int response = conn.getResponseCode();
                    if (stopped) {
                        if (!stopSilently)
                            stateReporter.updateState(task, 3, 0);
                        return false;
                    } else if (response == 404) {
                        stateReporter.updateState(task, 6, 11);
                        return false;
                    } else if (response == 410) {
                        stateReporter.updateState(task, 6, 15);
                        return false;
                    } else if (response == HttpURLConnection.HTTP_MOVED_TEMP) {
                        // A 302 stores the connection's current URL as the download URL, then
                        // waits and retries with that URL.
                        String redirect = conn.getURL().toString();
                        stateReporter.updateDownloadUrl(task, redirect);
                        errorCode = 0;
                    } else if (response != 200) {
                        errorCode = 0;
                        continue;
                    } else {
                        int length = getContentLength(conn);

                        if (length > 0) {
                            String rangeAccessible = conn.getHeaderField("Accept-Ranges");
                            // Only an exact "bytes" value counts as range support; that flag is
                            // passed to updateSizeAndResume with the length.
                            boolean acceptRangeRequest = !TextUtils.isEmpty(rangeAccessible) && rangeAccessible.equals("bytes");
                            stateReporter.updateSizeAndResume(task, length, acceptRangeRequest, false);
                            segments = (CopyOnWriteArrayList<DownloadSegment>) stateReporter.getSegments(task.getUrl());
                            if (segments == null)
                                createSegments();
                            return true;
                        } else {
                            String encoding = conn.getHeaderField("Transfer-Encoding");
                            String contentEncoding = conn.getHeaderField("Content-Encoding");
                            // A chunked body is read here in full, unzipped when Content-Encoding
                            // is gzip; the size is recorded as 0 with the chunked flag, and false
                            // is returned because no segment phase follows.
                            if (!TextUtils.isEmpty(encoding) && encoding.equals("chunked")) {
                                InputStream is = null;
                                if (!TextUtils.isEmpty(contentEncoding) && contentEncoding.equals("gzip"))
                                    is = new GZIPInputStream(conn.getInputStream());
                                else
                                    is = conn.getInputStream();
                                stateReporter.updateSizeAndResume(task, 0, false, true);
                                readToFile(is);
                                is.close();
                                return false;
                            } else {
                                // Neither a length nor chunked encoding: the headers and both URLs
                                // go to StatLogger as event "size0" and the task fails with detail
                                // 16.
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("header", conn.getHeaderFields().toString());
                                params.put("302url", conn.getURL().toString());
                                params.put("url", task.getDownloadUrl());
                                StatLogger.getInstance().logEventFull("size0", null, null, params);
                                stateReporter.updateState(task, 6, 16);
                                return false;
                            }
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // A malformed URL fails with detail 10 and is not retried.
                    stateReporter.updateState(task, 6, 10);
                    return false;
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    // Both timeout types set detail 5 and are retried after the wait.
                    errorCode = 5;
                } catch (ConnectTimeoutException e) {//连接超时
                    e.printStackTrace();
                    errorCode = 5;
                } catch (SocketException e) {
                    e.printStackTrace();
                    String message = e.getMessage();
                    // SocketException is sorted by its exact message: this timeout text fails at
                    // once with detail 1, a reset by peer retries with 17, and anything else
                    // retries with 18.
                    if ("recvfrom failed: ETIMEDOUT (Connection timed out)".equals(message)) {
                        stateReporter.updateState(task, 6, 1);
                        return false;
                    } else if ("recvfrom failed: ECONNRESET (Connection reset by peer)".equals(message)) {
                        errorCode = 17;
                    } else {
                        errorCode = 18;
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    //域名错误，直接返回，不再重试
                    stateReporter.updateState(task, 6, 1);
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    errorCode = 0;
                } finally {
                    // The connection is dropped after every attempt, including those that return.
                    if (conn != null)
                        conn.disconnect();
                }
                //重试前等待5秒
                if (!stopped) {
                    try {
                        // Five-second wait between attempts; an interrupt only cuts the wait
                        // short.
                        TimeUnit.SECONDS.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // errorCode here is the value from the last attempt.
            if (retry >= 500) {
                stateReporter.updateState(task, 6, errorCode);
            }
            if (stopped) {
                stateReporter.updateState(task, 3, 1);
            }
            return false;
        }
    }

    /**
     * 判断所有分段线程是否都处于指定状态
     */
    public boolean allSegmentsInState(int stateCode) {
        // With no workers this returns true, so prepareFile reports state 4 when the segment list
        // is empty.
        for (SegmentWorker seg : segmentRunnables) {
            if (seg.getState() != stateCode) {
                return false;
            }
        }
        return true;
    }

    /**
     * More than one segment is created only when task.isResumable() is true. Otherwise one segment
     * covers the whole file.
     */
    public void createSegments() {
        // Each segment gets block = ceil(size / segcount) bytes and the last one takes the rest.
        // For size 600001: segcount 3, block 200001, offsets 0, 200001 and 400002, with the last
        // segment 199999 bytes, which adds back up to 600001.
        int size = task.getFileSize();
        boolean resumable = task.isResumable();
        int segcount = getSegmentCount(size);
        // Without resume support a single segment is used, whatever the size.
        if (!resumable) {
            segcount = 1;
        }
        int block;
        if (size % segcount == 0)
            block = size / segcount;
        else
            block = size / segcount + 1;

        CopyOnWriteArrayList<DownloadSegment> segments = new CopyOnWriteArrayList<DownloadSegment>();
        for (int id = 0; id < segcount; id++) {
            int offset = id * block;
            int end = (id + 1) * block - 1;
            if (id == segcount - 1)
                end = size - 1;
            int segsize = end - offset + 1;// 下载长度
            DownloadSegment seg = DownloadSegment.create(task.getUrl(), id, offset, segsize);
            segments.add(seg);
            Logger.logDebug("Downloader", task.getName() + "创建分段数据:" + task.getUrl() + "#" + id + "#" + offset + "#" + segsize);
        }
        // Kept both here and in stateReporter under the URL, so a later download() finds them
        // through getSegments.
        this.segments = segments;
        stateReporter.putSegments(task.getUrl(), segments);
    }

    public void handleSegmentState(SegmentWorker segmentRunnable) {
        int state = segmentRunnable.getState();
        int errorCode = 0;
        // A silent stop ignores all callbacks, so no state is reported for this task.
        if (stopSilently)
            return;
        // Every worker shares the caller's state: states 6, 4 and 3 end monitoring, and the state
        // is reported for the whole task.
        if (allSegmentsInState(state)) {
            if (state == 6 ||
                    state == 4 ||
                    state == 3)
                stopped = true;
            Logger.logDebug("Downloader", task.getName() + "# segRunnableStateChange 所有线程的状态:" + state);
            if (state == 4) {
                // On completion, bytes written since monitorProgress last sampled are added as a
                // final speed sample.
                int downloadSize = getDownloadedBytes();
                int taskDownloadSize = task.getDownloadedSize();
                if (downloadSize != taskDownloadSize) {
                    task.addSpeedSample((downloadSize - taskDownloadSize) / 1024);
                }
            }
            // Segments are saved and progress is reported before the state, so listeners see the
            // final byte count first.
            stateReporter.saveSegmentList(segments);
            stateReporter.updateProgress(task, getDownloadedBytes(), 0);
            if (state == 6)
                errorCode = firstErrorCode();
            stateReporter.updateState(task, state, errorCode);
        } else if (allSegmentsFinished()) {

            stopped = true;
            errorCode = firstErrorCode();
            if (errorCode == 0) {
                stateReporter.updateState(task, 3, 0);
                Logger.logDebug("Downloader", task.getName() + "# 所有线程已经跑完，没有发生错误，正常取消");
            } else {
                stateReporter.updateState(task, 6, errorCode);
                Logger.logDebug("Downloader", task.getName() + "# 所有线程已经跑完，其中某条线程错误码:" + errorCode);
            }
        } else {
            Logger.logDebug("Downloader", task.getName() + "# 还有线程没有跑完");
            //思路：如果其中有线程没有跑完，拆分其它正在下载的线程，这样可以并发请求
            if (state == 4) {
                SegmentWorker target = pickSplitTarget(segmentRunnable);
                int end = target.getEndPosition();
                int realEnd = target.getCurrentPosition();
                // Splits happen only when more than 256 KB remain. Example: start 0, size 1000000,
                // end 999999, current 399999 leaves 600000; splitsize is 300000, the old segment
                // shrinks to 700000 bytes ending at 699999, and the new one covers 700000 to
                // 999999.
                if (end - realEnd > 256 * 1024) {
                    int splitsize = (end - realEnd) / 2;
                    DownloadSegment split = target.getSegment();
                    int oldsize = split.getSize();
                    int splitfirsthalf = oldsize - splitsize;
                    stateReporter.updateSegmentSize(task.getUrl(), split, splitfirsthalf);
                    target.setEndPosition(end - splitsize);
                    Logger.logError("Downloader", task.getName() + " 设置旧线程的下载大小" + "seg id:" + split.getSegId() + " offset:" + split.getStart() + " newSegSize:" + splitfirsthalf + " oldSegSize:" + oldsize);
                    // The new segment's id is the worker count before it is added, the next index
                    // after all existing workers.
                    DownloadSegment newHalf = DownloadSegment.create(task.getUrl(), segmentRunnables.size(), split.getStart() + splitfirsthalf, oldsize - splitfirsthalf);
                    stateReporter.saveSegment(newHalf);
                    // Added to segments so saveSegmentList and getDownloadedBytes include it.
                    segments.add(newHalf);
                    Logger.logError("Downloader", task.getName() + " 重新建立的分段线程" + "seg id:" + newHalf.getSegId() + " offset:" + newHalf.getStart() + " newSegSize:" + newHalf.getSize());
                    SegmentWorker newSegRunnable = new SegmentWorker(task, newHalf);
                    newSegRunnable.setListener(this);
                    segmentRunnables.add(newSegRunnable);
                    // After a stop the new worker is recorded but never started.
                    if (!stopped) {
                        newSegRunnable.start();
                        Logger.logError("Downloader", "启动新建立的分段线程!!!");
                    }
                }
            }
        }
    }

    public void prepareFile() {
        // Same storage and path checks as readToFile; failures end with state 6 and nothing is
        // started.
        if (!StorageUtils.isExternalStorageMounted()) {
            stateReporter.updateState(task, 6, 3);
            return;
        }
        int preFlag = DownloadPaths.prepareFile(task);
        if (preFlag == 0) {
            File file = new File(task.getTempFilePath());
            // The temp file is resized to the full task size when its length differs, so workers
            // can seek and write at any offset.
            if (file.length() != task.getFileSize()) {
                try {
                    RandomAccessFile raf = new RandomAccessFile(file,"rw");
                    raf.setLength(task.getFileSize());
                    raf.close();


                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    stateReporter.updateState(task, 6, 6);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    String message = e.getMessage();
                    // An out-of-space message gives detail 4; any other resize error gives detail
                    // 8.
                    if (message != null && (message.contains("ENOSPC") || message.contains("No space"))) { // 存储空间不够
                        stateReporter.updateState(task, 6, 4);
                        return;
                    } else {
                        stateReporter.updateState(task, 6, 8);
                        return;
                    }
                }
            }
            if (segmentRunnables == null)
                segmentRunnables = new CopyOnWriteArrayList<SegmentWorker>();
            for (DownloadSegment item : segments) {
                SegmentWorker downloadTaskSegRunnable = new SegmentWorker(task, item);
                downloadTaskSegRunnable.setListener(this);
                segmentRunnables.add(downloadTaskSegRunnable);
                // Completed segments still get a worker, so the all-state checks include them, but
                // it is not started.
                if (!downloadTaskSegRunnable.isCompleted()) {
                    downloadTaskSegRunnable.start();
                }
            }
            // If every segment was already complete, state 4 is reported without monitoring.
            if (allSegmentsInState(4)) {
                Logger.logError("Downloader", "下载100%，又重新开始???????????????");
                stateReporter.updateState(task, 4, 0);
            } else {
                stateReporter.updateState(task, 2, 0);
                // Blocks the calling thread until the download stops.
                monitorProgress();
            }
        } else {
            stateReporter.updateState(task, 6, preFlag);
        }
    }

    public void monitorProgress() {
        // Once a second it saves the segments and, if the summed bytes moved, records the
        // difference in KB as a speed sample: 307200 bytes ahead gives 300.
        while (!stopped && !stopSilently) {
            try {
                if (!stopped) {
                    stateReporter.saveSegmentList(segments);
                    int downloadSize = getDownloadedBytes();
                    int taskDownloadSize = task.getDownloadedSize();
                    if (downloadSize != taskDownloadSize) {
                        int deltaSize = (downloadSize - taskDownloadSize) / 1024;
                        task.addSpeedSample(deltaSize);
                        stateReporter.updateProgress(task, downloadSize, deltaSize);
                    }
                } else {
                    Logger.logDebug("Downloader", task.getName() + "# startListener()  ============  停止监听");
                    break;
                }
                // An interrupted sleep is logged and the loop goes on, so only the flags end it.
                TimeUnit.MILLISECONDS.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断所有下载线程是否跑完了
     */
    public boolean allSegmentsFinished() {
        // A worker counts as done when it is either finished or completed; an empty list gives
        // true.
        for (SegmentWorker segmentDownloader : segmentRunnables) {
            if (!segmentDownloader.isFinished() && !segmentDownloader.isCompleted()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获得第一个发生异常的线程的错误码
     */
    public int firstErrorCode() {
        // Only finished workers in state 6 count, taken in list order; 0 means none failed.
        for (SegmentWorker segmentDownloader : segmentRunnables) {
            if (segmentDownloader.isFinished() && segmentDownloader.getState() == 6)
                return segmentDownloader.getDetailCode();
        }
        return 0;
    }
}
