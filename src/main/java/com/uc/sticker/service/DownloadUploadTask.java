/*
 * Runnable that lets the thread pool run StatLogger's download-log upload off the logging thread.
 */
package com.uc.sticker.service;

class DownloadUploadTask implements Runnable {
   final StatLogger owner;

   DownloadUploadTask(StatLogger owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      this.owner.uploadDownloadFile();
   }
}
