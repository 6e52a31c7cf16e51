/*
 * Collects log lines in memory queues and, from its own background thread, writes them to private
 * files and sends them to the server. Every 30 seconds, or sooner when enqueueLog interrupts it,
 * run appends the queued lines to the live files. Then, if the network is up and the interval has
 * passed, it renames a live file to its backup name and hands the backup to a thread-pool task.
 * That task reads the backup into a JSON array and enqueues a request with this object as
 * listener, and the callbacks delete the backup on a 200 answer. The in-progress flags and
 * last-upload times are the state shared between the loop, the tasks and the callbacks.
 */
package com.uc.sticker.service;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.uc.sticker.common.StickerApp;
import com.uc.sticker.request.DownloadRequest;
import com.uc.sticker.request.GsonRequest;
import com.uc.sticker.request.VisitRequest;
import com.uc.sticker.utils.FileUtils;
import com.uc.sticker.utils.Logger;
import com.uc.sticker.utils.NetworkUtils;
import com.uc.sticker.utils.PrefsUtils;
import com.uc.sticker.utils.ThreadPoolHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;

public class StatLogger extends Thread implements GsonRequest.Listener {
   private Context context;
   private File statFile;
   private File statBackupFile;
   private File downloadFile;
   private File downloadBackupFile;
   /**
    * Minimum gap in milliseconds after an upload that deleted its backup before the next upload of
    * that kind, read from preferences with 6000 as the default.
    */
   private int stateIntervalMillis;
   private RandomAccessFile statFileHandle;
   private RandomAccessFile downloadFileHandle;
   /**
    * Scratch space shared by both flush methods; each resets it before encoding its block, and
    * both run only from this thread's loop, one after the other.
    */
   private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
   private DataOutputStream dataOut;
   private LinkedBlockingQueue<String> statQueue;
   private LinkedBlockingQueue<String> downloadQueue;
   /**
    * True from scheduling a stat upload until the upload task or a request callback clears it;
    * while it is set, run starts neither kind of upload.
    */
   private boolean statUploadInProgress;
   /**
    * Time the stat backup was last deleted by an upload path; zero means not yet in this process,
    * which lets the first upload go at once.
    */
   private long lastStatUploadTime;
   private boolean downloadInProgress;
   private long lastDownloadUploadTime;
   /**
    * Static, so only the first StatLogger thread to run enters the loop; a later instance's run
    * returns at once.
    */
   private static boolean started = false;
   private static StatLogger instance = null;

   public StatLogger() {
      this.dataOut = new DataOutputStream(this.buffer);
      this.statQueue = new LinkedBlockingQueue<>();
      this.downloadQueue = new LinkedBlockingQueue<>();
      this.context = StickerApp.getAppContext();
      if(this.context == null) {
         this.context = StickerApp.getAppContext();
      }

      this.statFile = new File(this.context.getFilesDir(), ".cm_stat5");
      this.statBackupFile = new File(this.context.getFilesDir(), ".cm_stat5.sdi");
      this.downloadFile = new File(this.context.getFilesDir(), ".cm_download5");
      this.downloadBackupFile = new File(this.context.getFilesDir(), ".cm_download5.sdi");
      this.stateIntervalMillis = PrefsUtils.getInt(this.context, "key_state_time", 6000);
      // The thread starts as soon as the file paths are set; the files themselves are opened
      // lazily by the flush methods.
      this.start();
   }

   /**
    * Builds the single instance on first use; the second null check inside the lock stops two
    * racing callers from each creating one and starting two threads.
    */
   public static StatLogger getInstance() {
      if(instance == null) {
         synchronized(StatLogger.class) {
            if(instance == null) {
               instance = new StatLogger();
            }
         }
      }

      return instance;
   }

   /**
    * Moves the live file aside as the backup to upload, then closes the handle, which still points
    * at the renamed file, so the next flush creates a fresh live file at the old path with a new
    * header.
    */
   private void archiveStatFile() {
      FileUtils.renameFile(this.statFile.getAbsolutePath(), this.statBackupFile.getAbsolutePath());
      if(this.statFileHandle != null) {
         try {
            this.statFileHandle.close();
            this.statFileHandle = null;
         } catch (IOException closeError) {
            closeError.printStackTrace();
         }
      }

   }

   /**
    * Same steps as archiveStatFile, for the download log and its handle.
    */
   private void archiveDownloadFile() {
      FileUtils.renameFile(this.downloadFile.getAbsolutePath(), this.downloadBackupFile.getAbsolutePath());
      if(this.downloadFileHandle != null) {
         try {
            this.downloadFileHandle.close();
            this.downloadFileHandle = null;
         } catch (IOException closeError) {
            closeError.printStackTrace();
         }
      }

   }

   /**
    * The flag is set here and cleared by onError or onResponse, or by the upload task when it
    * sends nothing, so run cannot start a second upload meanwhile.
    */
   private void uploadStatAsync() {
      this.statUploadInProgress = true;
      ThreadPoolHelper.threadPoolExecutor.execute(new StatUploadTask(this));
   }

   /**
    * Mirrors uploadStatAsync for the download log, with downloadInProgress as the guard.
    */
   private void uploadDownloadAsync() {
      this.downloadInProgress = true;
      ThreadPoolHelper.threadPoolExecutor.execute(new DownloadUploadTask(this));
   }

   // The file starts with an int holding the end offset of the appended records;
   // each record is a length-prefixed block of UTF strings.
   private void flushStatQueue() {
      try {
         if(this.statFileHandle == null) {
            this.statFileHandle = new RandomAccessFile(this.statFile, "rw");
         }

         // Default end offset for a new or empty file: records start right after the 4-byte
         // header.
         int endOffset = 4;
         if(this.statFileHandle.length() > 4L) {
            this.statFileHandle.seek(0L);
            endOffset = this.statFileHandle.readInt();
         }

         if(endOffset > 4) {
            this.statFileHandle.seek(endOffset);
         } else {
            this.statFileHandle.seek(4L);
         }

         this.buffer.reset();

         // Every queued line is drained into one block, so a flush appends exactly one record
         // however many lines were waiting.
         while(this.statQueue.size() > 0) {
            // writeUTF throws for a line whose encoded form is over 65535 bytes; the catch below
            // only prints it, and lines already polled in this pass are not written.
            this.dataOut.writeUTF(this.statQueue.poll());
         }

         this.dataOut.flush();
         byte[] data = this.buffer.toByteArray();
         this.statFileHandle.writeInt(data.length);
         this.statFileHandle.write(data);
         this.statFileHandle.seek(0L);
         // The header is rewritten last, so if anything above throws, the old end offset stays and
         // the next flush overwrites the partial block. Example: a new file gives endOffset 4; a
         // 20-byte block puts its length at bytes 4 to 8 and its data at 8 to 28, so the header
         // becomes 4 + 4 + 20 = 28.
         this.statFileHandle.writeInt(endOffset + 4 + data.length);
         // Forces the appended block and header to storage before the loop may rename the file in
         // the same tick.
         this.statFileHandle.getFD().sync();
      } catch (IOException ioError) {
         ioError.printStackTrace();
      }

   }

   /**
    * Same record format and steps as flushStatQueue, applied to the download queue and file, and
    * also logging each line as it is written.
    */
   private void flushDownloadQueue() {
      try {
         if(this.downloadFileHandle == null) {
            this.downloadFileHandle = new RandomAccessFile(this.downloadFile, "rw");
         }

         int endOffset = 4;
         if(this.downloadFileHandle.length() > 4L) {
            this.downloadFileHandle.seek(0L);
            endOffset = this.downloadFileHandle.readInt();
         }

         if(endOffset > 4) {
            this.downloadFileHandle.seek(endOffset);
         } else {
            this.downloadFileHandle.seek(4L);
         }

         this.buffer.reset();

         while(this.downloadQueue.size() > 0) {
            String data = this.downloadQueue.poll();
            Logger.logError("DownloadLog", data);
            this.dataOut.writeUTF(data);
         }

         this.dataOut.flush();
         byte[] block = this.buffer.toByteArray();
         this.downloadFileHandle.writeInt(block.length);
         this.downloadFileHandle.write(block);
         this.downloadFileHandle.seek(0L);
         this.downloadFileHandle.writeInt(endOffset + 4 + block.length);
         this.downloadFileHandle.getFD().sync();
      } catch (IOException ioError) {
         ioError.printStackTrace();
      }

   }

   /**
    * Runs on the thread pool and sends the archived lines as one JSON array. The archive is
    * deleted only on a 200 answer, or here when there is nothing to send or it cannot be read.
    */
   final void uploadStatFile() {
      DataInputStream in = null;

      try {
         try {
            in = new DataInputStream(new FileInputStream(this.statBackupFile));
            // The header holds the end offset, so removing the 4 header bytes leaves the byte
            // count of all records; a header of 4 or less means nothing was appended.
            int remaining = in.readInt() - 4;
            if(remaining <= 0) {
               this.statBackupFile.delete();
               this.lastStatUploadTime = System.currentTimeMillis();
               this.statUploadInProgress = false;
            } else {
               JSONArray out = new JSONArray();

               while(remaining > 0) {
                  byte[] data = FileUtils.readByteArray(in);
                  if(data == null) {
                     break;
                  }

                  // Counts the block plus its 4-byte length prefix, matching what flush wrote;
                  // with header 28 this is 24 - (20 + 4) = 0 and the loop ends.
                  remaining -= data.length + 4;
                  DataInputStream is = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));

                  String line;
                  // A block may hold several lines; reading stops when readUtfOrNull returns null.
                  while((line = FileUtils.readUtfOrNull(is)) != null) {
                     out.put(line);
                  }
               }

               if(out.length() > 0) {
                  String json = out.toString();
                  Logger.logDebug("data == " + json);
                  VisitRequest request = VisitRequest.newVisitRequest(this.context, json, this);
                  // The backup is kept and the flag stays set until onResponse or onError runs for
                  // this request.
                  request.enqueue();
               } else {
                  this.statBackupFile.delete();
                  this.lastStatUploadTime = System.currentTimeMillis();
                  this.statUploadInProgress = false;
               }
            }
         } catch (Exception error) {
            error.printStackTrace();
            Logger.logWarning(error.toString());
            // An archive that cannot be read is dropped like an empty one, so later uploads go on.
            this.statBackupFile.delete();
            this.lastStatUploadTime = System.currentTimeMillis();
            this.statUploadInProgress = false;
         }

      } finally {
         if(in != null) {
            try {
               in.close();
            } catch (IOException closeError) {
               closeError.printStackTrace();
            }
         }

      }

   }

   /**
    * Same steps as uploadStatFile, for the download backup, sent as a DownloadRequest; a read
    * failure likewise drops the backup and clears the flag.
    */
   final void uploadDownloadFile() {
      DataInputStream in = null;

      try {
         try {
            in = new DataInputStream(new FileInputStream(this.downloadBackupFile));
            int remaining = in.readInt() - 4;
            if(remaining <= 0) {
               this.downloadBackupFile.delete();
               this.lastDownloadUploadTime = System.currentTimeMillis();
               this.downloadInProgress = false;
            } else {
               JSONArray out = new JSONArray();

               while(remaining > 0) {
                  byte[] data = FileUtils.readByteArray(in);
                  if(data == null) {
                     break;
                  }

                  remaining -= data.length + 4;
                  DataInputStream is = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));

                  String line;
                  while((line = FileUtils.readUtfOrNull(is)) != null) {
                     out.put(line);
                  }
               }

               if(out.length() > 0) {
                  String json = out.toString();
                  Logger.logDebug("data == " + json);
                  DownloadRequest request = DownloadRequest.newDownloadRequest(this.context, json, this);
                  request.enqueue();
               } else {
                  this.downloadBackupFile.delete();
                  this.lastDownloadUploadTime = System.currentTimeMillis();
                  this.downloadInProgress = false;
               }
            }
         } catch (Exception error) {
            error.printStackTrace();
            Logger.logWarning(error.toString());
            this.downloadBackupFile.delete();
            this.lastDownloadUploadTime = System.currentTimeMillis();
            this.downloadInProgress = false;
         }

      } finally {
         if(in != null) {
            try {
               in.close();
            } catch (IOException closeError) {
               closeError.printStackTrace();
            }
         }

      }

   }

   @Override
   public void onError(com.android.volley.VolleyError error, Object request) {
      error.printStackTrace();
      if(request instanceof VisitRequest) {
         this.statUploadInProgress = false;
      }

      if(request instanceof DownloadRequest) {
         this.downloadInProgress = false;
      }

   }

   @Override
   public void onResponse(Object result, Object request, boolean fromCache) {
      if(request instanceof VisitRequest) {
         if(((Integer)result).intValue() == 200) {
            this.statBackupFile.delete();
            this.lastStatUploadTime = System.currentTimeMillis();
         }

         this.statUploadInProgress = false;
      } else if(request instanceof DownloadRequest) {
         if(((Integer)result).intValue() == 200) {
            this.downloadBackupFile.delete();
            this.lastDownloadUploadTime = System.currentTimeMillis();
         }

         this.downloadInProgress = false;
      }

   }

   public void logFieldEvent(String content) {
      // Logs content under the fixed label 10001 with no local id or extra values.
      this.logEventFull("10001", content, null, null);
   }

   public void logEvent(String label, String content) {
      this.logEventFull(label, content, null, null);
   }

   public void logEventFull(String label, String content, String localId, HashMap<String, String> otherValues) {
      // Builds one line of key=value pairs, each followed by a backtick, after a leading backtick;
      // empty or null label, content and localId are left out, while userType=1 and time are
      // always added. For label a and content b the line starts with a backtick, then logtype=a,
      // f=b and userType=1.
      StringBuilder sb = new StringBuilder();
      sb.append("`");
      if(!TextUtils.isEmpty(label)) {
         sb.append("logtype").append("=").append(label).append("`");
      }

      if(!TextUtils.isEmpty(content)) {
         sb.append("f").append("=").append(content).append("`");
      }

      if(!TextUtils.isEmpty(localId)) {
         sb.append("localid").append("=").append(localId).append("`");
      }

      sb.append("userType").append("=").append(1).append("`");
      if(otherValues != null && otherValues.size() > 0) {
         Set<String> keySet = otherValues.keySet();
         Iterator<String> iterator = keySet.iterator();

         // Extra pairs follow HashMap iteration order, not insertion order, and a null value is
         // appended as the text null.
         while(iterator.hasNext()) {
            String key = iterator.next();
            sb.append(key).append("=").append(otherValues.get(key)).append("`");
         }
      }

      long time = System.currentTimeMillis();
      // The time value is the formatted local time, a pipe, then the same instant in epoch
      // milliseconds.
      sb.append("time").append("=").append(DateFormat.format("yyyy-MM-dd kk:mm:ss", time).toString()).append("|").append(time).append("`");
      this.enqueueLogLine(sb.toString());
   }

   protected void enqueueLog(String line, boolean flush) {
      Logger.logDebug("logf", "addClick:" + line);

      try {
         // The queue is unbounded, so put does not wait for space; an interrupt while putting is
         // only printed.
         this.statQueue.put(line);
      } catch (InterruptedException interrupted) {
         interrupted.printStackTrace();
      }

      if(flush) {
         // Interrupting the logging thread cuts its 30-second sleep short, so the line is written
         // on this wake-up rather than the next tick.
         this.interrupt();
      }

   }

   protected void enqueueLogLine(String line) {
      // Never asks for an early flush, so the line waits for the next 30-second tick.
      this.enqueueLog(line, false);
   }

   @Override
   public void run() {
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
      if(!started) {
         started = true;

         while(true) {
            try {
               sleep(30000L);
            } catch (InterruptedException ignored) {
               // an interrupt only wakes the loop early
            }

            // Queued lines are written before the upload checks, so lines taken in this tick are
            // in the live file before it may be archived.
            if(this.statQueue.size() > 0) {
               this.flushStatQueue();
            }

            if(this.downloadQueue.size() > 0) {
               this.flushDownloadQueue();
            }

            // An upload of either kind in flight blocks both kinds from starting.
            if(!this.statUploadInProgress && !this.downloadInProgress && NetworkUtils.isNetworkConnected(this.context)) {
               // Example: interval 6000 and last upload at 100000 allow the next stat upload only
               // after 106000. length() is 0 for a missing live file, so with no new lines nothing
               // is scheduled, even if an old backup is left.
               if((this.lastStatUploadTime == 0L || this.stateIntervalMillis + this.lastStatUploadTime < System.currentTimeMillis()) && this.statFile.length() > 0L) {
                  // An existing backup is from an upload that did not end with a delete; it is
                  // sent again instead of being overwritten, and the live file keeps growing
                  // meanwhile.
                  if(!this.statBackupFile.exists()) {
                     this.archiveStatFile();
                  }

                  this.uploadStatAsync();
               }

               if((this.lastDownloadUploadTime == 0L || this.stateIntervalMillis + this.lastDownloadUploadTime < System.currentTimeMillis()) && this.downloadFile.length() > 0L) {
                  if(!this.downloadBackupFile.exists()) {
                     this.archiveDownloadFile();
                  }

                  this.uploadDownloadAsync();
               }
            }
         }
      }
   }
}
