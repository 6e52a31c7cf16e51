/*
 * Serializes block writes: workers enqueue WriteBlocks, and a single background WriteThread takes
 * them in FIFO order and writes each at its file offset. It then credits the worker with the bytes
 * and returns the buffer to a shared ByteArrayPool. Blocks from cancelled workers, or workers
 * already in state 4 or 6, are skipped, and a failed write moves the worker to state 6.
 */
package com.uc.sticker.download.task;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import com.uc.sticker.utils.Logger;

public class WriteBlockManager {
    /**
     * Created lazily by getInstance; the first call also starts the writer thread.
     */
    private static WriteBlockManager instance = null;
    /**
     * Unbounded, so put() in enqueue never waits for space.
     */
    private LinkedBlockingQueue<WriteBlock> writeQueue = new LinkedBlockingQueue<WriteBlock>();
    ConcurrentHashMap<String, RandomAccessFile> openFiles = new ConcurrentHashMap<String, RandomAccessFile>();
    /**
     * Volley pool that keeps up to 1024 * 512 bytes of returned buffers for reuse.
     */
    com.android.volley.toolbox.ByteArrayPool bufferPool = new com.android.volley.toolbox.ByteArrayPool(1024 * 512);
    private WriteThread writeThread = null;

    private WriteBlockManager() {
        writeThread = new WriteThread(writeQueue, openFiles);
        writeThread.start();
    }

    public static WriteBlockManager getInstance() {
        if (instance == null) {
            synchronized (WriteBlockManager.class) {
                if (instance == null)
                    instance = new WriteBlockManager();
            }
        }
        return instance;
    }

    public void enqueue(WriteBlock writeBlock) throws InterruptedException {
        writeQueue.put(writeBlock);
        Logger.logDebug("Downloader", "写线程队列数据块数量:" + writeQueue.size());
    }

    /**
     * data[0..length) goes to file position offset, and segment is the worker that produced it and
     * is credited.
     */
    public static class WriteBlock {
        byte[] data;
        int offset;//写入文件的位置
        int length;
        SegmentWorker segment;
    }

    static class WriteThread extends Thread {
        LinkedBlockingQueue<WriteBlock> queue;
        ConcurrentHashMap<String, RandomAccessFile> openFiles;

        public WriteThread(LinkedBlockingQueue<WriteBlock> writeQueue, ConcurrentHashMap<String, RandomAccessFile> openFiles) {
            setName("WriteBlockThread");
            queue = writeQueue;
            this.openFiles = openFiles;
        }

        @Override
        public void run() {
            // Background priority keeps disk writes behind foreground work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                SegmentWorker segment = null;
                try {
                    WriteBlock writeBlock = queue.take();
                    byte[] data = writeBlock.data;
                    segment = writeBlock.segment;
                    String fileName = segment.getFileName();
                    // Blocks for cancelled runnables or runnables already in state 4 or 6 are
                    // dropped without writing.
                    if (segment.isCancelled()) {
                        Logger.logDebug("Downloader", "segId:" + segment.getSegment().getSegId() + "WriteThreadManager downloadTaskSegRunnable.isCancelled()");
                        continue;
                    }
                    if (segment.getState() == 4 || segment.getState() == 6) {
                        Logger.logDebug("Downloader", "segId:" + segment.getSegment().getSegId() + "WriteThreadManager downloadTaskSegRunnable.DownloadStateTag.STATE_VALIDATE");
                        continue;
                    }
                    // Each block opens the file in "rwd" mode and closes it, so the bytes are
                    // written to storage before the worker is credited.
                    RandomAccessFile raf = new RandomAccessFile(fileName, "rwd");
                    raf.seek(writeBlock.offset);
                    raf.write(data, 0, writeBlock.length);
                    raf.close();
                    segment.addDownloadedSize(writeBlock.length);
                    // The buffer goes back to the pool only after a successful write, and both
                    // references are cleared.
                    WriteBlockManager.getInstance().getBufferPool().returnBuf(data);
                    writeBlock.data = null;
                    writeBlock.segment = null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // The block is lost: the segment fails, stops reading and drops its later blocks.
                    segment.setState(6, 6);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Any other write error fails the worker with detail 8.
                    segment.setState(6, 8);
                }
            }
        }
    }

    public com.android.volley.toolbox.ByteArrayPool getBufferPool() {
        return bufferPool;
    }
}
