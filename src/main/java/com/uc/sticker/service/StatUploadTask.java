/*
 * Runnable that lets the thread pool run StatLogger's stat-log upload off the logging thread.
 */
package com.uc.sticker.service;

class StatUploadTask implements Runnable {
   final StatLogger owner;

   StatUploadTask(StatLogger owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      this.owner.uploadStatFile();
   }
}
