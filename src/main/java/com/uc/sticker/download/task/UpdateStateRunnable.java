/*
 * Writes a task's state, error code and serialized extras to the store. When that write returns 0
 * and the state is 4, the task is finished: segment rows and the cache entry are deleted, the temp
 * file is renamed to the final path, an incremental package is merged for updateType 1, package
 * details are read, and updateState(5) queues another run of this class, which only writes the
 * store.
 */
package com.uc.sticker.download.task;

import android.content.pm.PackageInfo;

import com.uc.sticker.bean.AppUpdateBean;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.download.DownloadPaths;
import com.uc.sticker.utils.AppHelper;
import com.uc.sticker.utils.FileUtils;
import com.uc.sticker.utils.Logger;

import java.io.File;

class UpdateStateRunnable implements Runnable {

    final DownloadManager manager;
    final DownloadTask task;
    final int state;
    final int errorCode;

    UpdateStateRunnable(DownloadManager manager, DownloadTask task, int state, int errorCode) {
        this.manager = manager;
        this.task = task;
        this.state = state;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        // toExtendString is called when the job runs, not when it was queued, so extras changed in
        // between are saved too.
        if (manager.taskStore.updateTaskState(task.getUrl(), state, errorCode,
                task.toExtendString()) == 0) {
            if (state == 4) {
                Logger.logError("Downloader", "下载完成:" + task.getName() + " speed:" + String.format("%.2f", task.getAverageSpeed()));
                if (manager.taskStore.deleteSegments(task.getUrl()) == 0) {
                    // The cache entry is removed only after the store delete returns 0, under the
                    // same lock putSegments uses.
                    synchronized (manager.segmentMap) { manager.segmentMap.remove(task.getUrl()); }
                }
                //重命名文件
                FileUtils.renameFile(task.getTempFilePath(), task.getFilePath());

                //增量包合并操作
                if(task.getUpdateType() == 1) {
                    // For updateType 1 the downloaded file holds an incremental package, merged into
                    // apkPath. The package is deleted whether or not the merge succeeds. A nonzero
                    // merge status ends in state 6 with error 14 and never reaches state 5.
                    String apkPath = DownloadPaths.getApkPath(task);
                    int status = AppUpdateBean.generateIncrementUpdateApk(StickerApp.getContext(), task.getPackageName(), task.getFilePath(), apkPath);

                    //删除已下载好的增量包，保留合并后的更新包
                    File delFile = new File(task.getFilePath());
                    delFile.delete();

                    //合并出错，更新
                    if(status != 0) {
                        // updateState queues another store write with state 6 and error 14, and
                        // the return keeps the task from reaching state 5.
                        manager.updateState(task, 6, 14);
                        return;
                    }

                    // From here filePath points to the merged package, so later reads of the path
                    // use it.
                    task.setFilePath(apkPath);

                    if(FileUtils.fileExists(task.getFilePath())) {
                        PackageInfo info = AppHelper.getArchiveInfo(StickerApp.getContext(), task.getFilePath());
                        // When the archive cannot be read, the package name and version extras
                        // keep their earlier values.
                        if(info != null) {
                            task.setPackageName(info.packageName);
                            task.setVersionName(info.versionName);
                            task.setVersionCode(info.versionCode);
                        }
                    }
                } else if (task.getUpdateType() == 0) {
                    if(FileUtils.fileExists(task.getFilePath())) {
                        PackageInfo info = AppHelper.getArchiveInfo(StickerApp.getContext(), task.getFilePath());
                        if(info != null) {
                            task.setPackageName(info.packageName);
                            task.setVersionName(info.versionName);
                            task.setVersionCode(info.versionCode);
                        }
                    }
                }

                // The package details set above are saved by this second write, since its
                // toExtendString call reads them.
                manager.updateState(task, 5, 0);
            }
        }
    }
}
