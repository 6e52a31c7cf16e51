/*
 * When run, clears the exitPending flag on the MainActivity instance it holds, putting it back to
 * false.
 */
package com.uc.sticker.ui.activity;

/**
 * 类描述：重置主页的退出等待状态
 */
class MainActivityUnlocker implements Runnable {

    final MainActivity mainActivity;

    MainActivityUnlocker(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        mainActivity.exitPending = false;
    }
}
