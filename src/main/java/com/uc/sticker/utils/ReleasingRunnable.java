package com.uc.sticker.utils;

// Runs the task, then always lets the executor schedule the next one.
class ReleasingRunnable implements Runnable {
  final ThreadPoolHelper.SerialExecutor releaser;
  final Runnable task;
  ReleasingRunnable(final ThreadPoolHelper.SerialExecutor releaser, final Runnable task) {
    this.releaser = releaser;
    this.task = task;
  }

  /**
   * The finally block still releases the next queued task when this task throws, so one failure
   * never stalls the serial queue.
   */
  @Override public void run() {
    try {
      task.run();
    } finally {
      releaser.scheduleNext();
    }
  }
}
