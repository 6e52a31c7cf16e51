/*
 * Downloads one byte range of a task's file over HTTP and hands the bytes to the shared
 * WriteBlockManager queue as pooled buffers tagged with their file offset. The constructor works
 * out the still-missing range from the segment's saved progress and wraps the work in a
 * SegmentFuture, which start() submits to the shared thread pool. download() requests that range
 * and retries after a five-second pause, up to 500 attempts in all, but stops at once on responses
 * and errors it treats as final. Progress is counted twice: readSize grows as blocks are queued
 * and sets where the next attempt resumes, while downloadedSize grows through addDownloadedSize
 * and marks completion at requiredSize. Every state change goes through setState, which copies it
 * into the segment and notifies the listener, and stop() sets the cancel flag that the loop checks
 * throughout.
 */
package com.uc.sticker.download.task;

import android.text.TextUtils;

import com.android.volley.toolbox.ByteArrayPool;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.download.DownloadTasks;
import com.uc.sticker.utils.Logger;
import com.uc.sticker.utils.NetworkUtils;
import com.uc.sticker.utils.ThreadPoolHelper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpStatus;
import org.apache.http.conn.ConnectTimeoutException;

public class SegmentWorker {

	private volatile int state = 0;
	private SegmentListener listener;
	private final AtomicBoolean cancelFlag = new AtomicBoolean();
	final AtomicBoolean startedFlag = new AtomicBoolean();
	final AtomicBoolean finishedFlag = new AtomicBoolean();
	private FutureTask<Void> future = null;
	/**
	 * Counts attempts across calls to download(); nothing in this class resets it, so the
	 * 500-attempt cap covers the worker's whole life.
	 */
	int retryCount = 0;
	DownloadTask downloadTask;
	DownloadSegment segment;
	private int segmentStart;
	private int segmentEnd;
	/**
	 * Volatile so that a change made by setEndPosition on another thread reaches the read loop's
	 * next check.
	 */
	private volatile int requiredSize;
	private int downloadedSize;
	/**
	 * Bytes handed to the write queue since construction, also counting blocks dropped after
	 * cancellation; each attempt resumes at segmentStart + readSize.
	 */
	int readSize;
	int detailCode = 0;
	private WriteBlockManager writeQueue = WriteBlockManager.getInstance();

	public interface SegmentListener {
		void onStateChanged(SegmentWorker downloader);
	}

	public SegmentWorker(DownloadTask task, DownloadSegment seg) {
		this.downloadTask = task;
		this.segment = seg;

		int writtenSize = seg.getDownloaded();
		this.segmentStart = (seg.getStart() + writtenSize);
		// getSize() is used as a length, so the range is inclusive. For example, start 1000, size
		// 500 and 200 already written gives bytes 1200..1499 and requiredSize 300.
		this.segmentEnd = (seg.getStart() + seg.getSize() - 1);
		// When every byte is already written, requiredSize stays 0 and the segment goes straight
		// to state 4; the listener is still null here, so only the segment is updated.
		if (writtenSize < seg.getSize())
			this.requiredSize = (this.segmentEnd
					- this.segmentStart + 1);
		else if (writtenSize >= seg.getSize())
			changeState(4);
		// setState stores the state in the segment's state field, so this reads the saved state
		// back, including the 4 set just above.
		this.state = seg.getState();
		this.future = new SegmentFuture(this, new SegmentCallable(this));
	}

	/**
	 * A FutureTask runs at most once, so submitting again after it has run does not restart the
	 * download.
	 */
	public void start() {
		ThreadPoolHelper.threadPoolExecutor.submit(this.future);
	}

	/**
	 * Ownership of buffer passes to the queue, so callers drop their reference. readSize grows by
	 * length even when cancellation skips the enqueue, and an interrupted enqueue surfaces in
	 * download() as state 3.
	 */
	private void addWriteBlock(byte[] buffer, int offset, int length)
			throws InterruptedException {
		if (!isCancelled()) {
			WriteBlockManager.WriteBlock writeBlock = new WriteBlockManager.WriteBlock();
			writeBlock.data = buffer;
			writeBlock.offset = offset;
			writeBlock.length = length;
			writeBlock.segment = this;
			this.writeQueue.enqueue(writeBlock);
		} else {
			Logger.logDebug("Downloader", this.downloadTask.getName()
					+ "#" + this.segment.getSegId()
					+ "if downloadTaskSegRunnable isSegCancelled is true,then not add WriteBlock.");
		}
		addReadSize(length);
	}

	public DownloadSegment getSegment() {
		return this.segment;
	}

	public void addReadSize(int haveReadSize) {
		this.readSize += haveReadSize;
		Logger.logDebug("Downloader",
				this.downloadTask.getName() + "#"
						+ this.segment.getSegId() + "#已读数据:" + this.readSize);
	}

	public void download() {
		int errorCode = 0;
		int offset = 0;
		byte[] buffer = null;
		InputStream in = null;
		HttpURLConnection connection = null;
		while (retryCount < 500
				&& !isCancelled()) {
			retryCount += 1;
			buffer = null;
			in = null;
			connection = null;
			errorCode = 0;
			// The label lets "break attempt" abandon just this attempt, running finally and then
			// the pause before the next try, while a plain break leaves the retry loop for good.
			attempt: try {
				connection = DownloadTasks.openConnection(new URL(
						this.downloadTask.getDownloadUrl()));
				// Each attempt resumes after the bytes already queued (readSize): the writer still
				// writes those, so only the unqueued rest of a broken read is fetched again.
				offset = this.segmentStart
						+ this.readSize;
				connection.setRequestProperty("Range", "bytes=" + offset + "-"
						+ this.segmentEnd);
				int code = connection.getResponseCode();
				Logger.logError(
						"Downloader",
						this.downloadTask.getName() + " segid:"
								+ this.segment.getSegId() + " responseCode:"
								+ code + " startOffset:" + this.segmentStart
								+ " - " + this.segmentEnd);
				// 416, 404 and 410 are final and record detail 12, 11 or 15 without retrying; any
				// other code besides 200 and 206 is retried.
				if (code == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
					// 网络请求的范围不符合要求
					// 不需要再次尝试连接次数，直接返回错误
					errorCode = 12;
					setState(6, 12);
					break;
				}
				if (code == HttpStatus.SC_NOT_FOUND) {
					setState(6, 11);
					// 不需要再次尝试连接次数，，直接返回错误
					errorCode = 11;
					break;
				} else if (code == HttpStatus.SC_GONE) {
					setState(6, 15);
					// 不需要再次尝试连接次数，，直接返回错误
					errorCode = 15;
					break;
				} else if ((code != HttpStatus.SC_PARTIAL_CONTENT)
						&& (code != HttpStatus.SC_OK)) {
					// 不做处理，继续进入循环，尝试连接
					break attempt;
				}
				// A cancel seen after the response ends the loop with no error, and the code after
				// the loop then sets state 3.
				if (isCancelled()) {
					errorCode = 0;
					break;
				}

				// 开始准备下载
				changeState(2);// 更新状态
				Logger.logDebug("Downloader", downloadTask.getName() + "#"
						+ segment.getSegId() + "# Start downloading!!!!!!!!!!!!!!!!!!!!!!!!!!");
				String encoding = connection.getHeaderField("Content-Encoding");
				if (!TextUtils.isEmpty(encoding) && encoding.equals("gzip")) {
					in = new GZIPInputStream(
							connection.getInputStream());
				} else {
					in = connection.getInputStream();
				}
				// A server that ignores the range answers 200 with the whole file: the bytes before
				// offset are skipped (skipBytes skips until it has them all, a single skip may stop at
				// what is buffered), so each block still lands at its own position.
				if (code == HttpStatus.SC_OK && offset > 0 && new DataInputStream(in).skipBytes(offset) < offset) {
					break attempt;
				}

				// 获取缓存
				ByteArrayPool bufferPool = this.writeQueue.getBufferPool();
				String type = NetworkUtils.getNetworkType(StickerApp
						.getAppContext());
				int bufferSize;

				// Buffers are 32768 bytes for 4G, wifi or any unrecognised type, 16384 for 3G and
				// 8192 for 2G.
				if (type.equals("4G")
						|| type.equals("wifi")) {
					bufferSize = 32768;
				} else if (type.equals("3G")) {
					bufferSize = 16384;
				} else if (type.equals("2G")) {
					bufferSize = 8192;
				} else {
					bufferSize = 32768;
				}
				buffer = bufferPool.getBuf(bufferSize);

				int bufferPosition = 0;
				int haveReadSize = 0;
				boolean isEnd = false;

				// A block is queued only once its buffer is full, at the file offset of its first
				// byte, and the next pass takes a fresh pooled buffer. With 32768-byte buffers
				// from offset 1000, blocks go to 1000, 33768, 66536 and so on, and a partial last
				// buffer is queued at end of stream. If the loop stops early on cancel, on
				// reaching requiredSize or on state 6, the bytes in a partly filled buffer are not
				// queued.
				do {
					if (bufferPosition == bufferSize) {
						buffer = bufferPool.getBuf(bufferSize);
						bufferPosition = 0;
					}
					// 读取数据写入缓存
					haveReadSize = in.read(buffer, bufferPosition,
							bufferSize - bufferPosition);
					if (haveReadSize != -1) {
						bufferPosition += haveReadSize;
						if (bufferPosition == bufferSize) {
							addWriteBlock(buffer, offset, bufferPosition);
							offset += bufferSize;
							// The queue now owns this buffer, and clearing the reference keeps
							// finally from returning it to the pool.
							buffer = null;
						}
					} else {
						if (bufferPosition > 0) {
							addWriteBlock(buffer, offset, bufferPosition);
							offset += bufferPosition;
							buffer = null;
						} else {
							bufferPool.returnBuf(buffer);
							buffer = null;
						}
						isEnd = true;
					}
				} while (!(isEnd || isCancelled() || this.downloadedSize >= this.requiredSize || this.state == 6));

				if (isCancelled()) {
					Logger.logDebug(
							"Downloader",
							downloadTask.getName()
									+ "#"
									+ segment.getSegId()
									+ "# cancel!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! haveReadSize:"
									+ readSize + " offset:" + haveReadSize
									+ " bufferPosition:" + bufferPosition);
				} else {
					Logger.logDebug(
							"Downloader",
							downloadTask.getName()
									+ "#"
									+ segment.getSegId()
									+ "# normal!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! haveReadSize:"
									+ readSize + " offset:" + haveReadSize
									+ " bufferPosition:" + bufferPosition);
				}
				// Any read that ends leaves the retry loop; completion itself is marked when
				// addDownloadedSize sets state 4.
				break;

			} catch (MalformedURLException e) {
				e.printStackTrace();
				// A malformed URL is final, with detail 10.
				errorCode = 10;
				setState(6, 10);
				break;
			} catch (SocketTimeoutException e) {
				// Timeouts are retried after the pause.
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (SocketException e) {
				e.printStackTrace();
				// Only this exact timeout message is final, with detail 1; every other
				// SocketException is retried.
				if ("recvfrom failed: ETIMEDOUT (Connection timed out)".equals(
						e.getMessage())) {
					errorCode = 1;
					setState(6, 1);
					break;
				}
			} catch (UnknownHostException e) {
				// An unresolved host is final, with the same detail 1 as the timeout above.
				e.printStackTrace();
				setState(6, 1);
				errorCode = 1;
				break;
			} catch (IOException e) {
				// Other I/O failures, such as errors while reading the body or the gzip stream,
				// are retried.
				e.printStackTrace();
			} catch (InterruptedException e) {
				// Only the enqueue in addWriteBlock throws this inside the try; it stops the
				// worker with state 3 and no retry.
				e.printStackTrace();
				setState(3, 0);
				break;
			} finally {
				// Runs after every attempt, including on break: a buffer not handed to the queue
				// goes back to the pool, then the stream and connection are closed.
				if (null != buffer) {
					this.writeQueue.getBufferPool().returnBuf(buffer);
				}
				try {
					if (null != in) {
						in.close();
						in = null;
					}
					if (null != connection) {
						connection.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 等待后重试
			try {
				// Reached only when an attempt is retried. An interrupt during the pause is
				// swallowed, and the loop continues unless the cancel flag is set or the cap is
				// reached.
				TimeUnit.SECONDS.sleep(5L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Cancellation overrides any error state set inside the loop and leaves state 3.
		if (isCancelled()) {
			// 如果已经取消了
			changeState(3);
			Logger.logDebug("Downloader", this.downloadTask.getName()
					+ "#" + this.segment.getSegId() + "#再判断一次是否已经取消了！！！！！！！！！");
		} else if (retryCount >= 500) {
			Logger.logDebug("Downloader", downloadTask.getName() + "#"
					+ segment.getSegId() + "# repeat connect times errorCode:"
					+ errorCode);
			setState(6, errorCode);// 重试多次彻底失败
		}
	}

	/**
	 * Keeps the worker and the segment in step and calls the listener on whatever thread calls
	 * this; changeState does the same with detail 0.
	 */
	public void setState(int state, int detailCode) {
		this.state = state;
		this.detailCode = detailCode;
		this.segment.setState(state);
		if (this.listener != null)
			this.listener.onStateChanged(this);
	}

	public void setListener(SegmentListener listener) {
		this.listener = listener;
	}

	/**
	 * The flag is set before the future is cancelled, so the loops see the cancellation even if no
	 * interrupt reaches a blocked call.
	 */
	boolean cancelTask(boolean mayInterruptIfRunning) {
		this.cancelFlag.set(true);
		return this.future.cancel(mayInterruptIfRunning);
	}

	public int getDownloadedSize() {
		return this.downloadedSize;
	}

	/**
	 * Adds to both this worker's count and the segment's saved progress; reaching requiredSize
	 * sets state 4, which also stops the read loop. With requiredSize 300, adding 200 and then 100
	 * sets state 4 on the second call.
	 */
	public void addDownloadedSize(int size) {
		this.downloadedSize += size;
		this.segment.setDownloaded(this.segment.getDownloaded() + size);
		Logger.logDebug("Downloader",
				this.downloadTask.getName() + "#"
						+ this.segment.getSegId() + "#已下载数据:"
						+ this.downloadedSize + "#需要下载数据:" + this.requiredSize);
		if (this.downloadedSize >= this.requiredSize) {
			Logger.logDebug("Downloader",
					this.downloadTask.getName() + "segid:"
							+ this.segment.getSegId() + "#STATE_VALIDATE");
			changeState(4);
		}
	}

	public String getFileName() {
		return this.downloadTask.getTempFilePath();
	}

	public void changeState(int state) {
		setState(state, 0);
	}

	public void setRequiredSize(int requiredSize) {
		this.requiredSize = requiredSize;
	}

	public int getState() {
		return this.state;
	}

	public int getDetailCode() {
		return this.detailCode;
	}

	public boolean isCompleted() {
		return this.state == 4;
	}

	public final boolean isCancelled() {
		return this.cancelFlag.get();
	}

	public boolean isFinished() {
		return this.finishedFlag.get();
	}

	public void stop() {
		boolean flag = cancelTask(true);
		Logger.logDebug("Downloader", this.downloadTask.getName()
				+ "segid:" + this.segment.getSegId() + " stop:" + flag);

	}

	public int getRequiredSize() {
		return this.requiredSize;
	}

	/**
	 * With requiredSize 300 and 200 downloaded, this returns 100.
	 */
	public int getRemainingSize() {
		return this.requiredSize - this.downloadedSize;
	}

	public int getEndPosition() {
		return this.segmentEnd;
	}

	/**
	 * Gives the next byte not yet counted as written, so start 1200 with 100 downloaded gives
	 * 1300. It follows downloadedSize rather than readSize, so it can lag behind the bytes already
	 * requested.
	 */
	public int getCurrentPosition() {
		return this.segmentStart + this.downloadedSize;
	}

	/**
	 * Moves the inclusive end of the range; the required size shrinks with it, so the segment
	 * completes at the new end.
	 */
	public void setEndPosition(int end) {
		this.segmentEnd = end;
		setRequiredSize(this.segmentEnd - this.segmentStart + 1);
	}
}
