/*
 * Builds and posts the app's install-prompt, download-summary and upgrade notifications, each
 * wired to broadcast intents for clicks and dismissals. Posted notifications are kept in a
 * SparseArray keyed by notification id, and cancelNotification cancels only ids found there. The
 * download and upgrade notifications use fixed ids. Install ids come from the package name's hash,
 * so reposting for the same package replaces that package's notification.
 */
package com.uc.sticker.manager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.uc.sticker.R;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.download.task.DownloadManager;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.utils.image.ImageCacheDirs;

@SuppressLint("NewApi")
public class NotificationHelper {
    
    private static NotificationHelper instance = null;
    private NotificationManager notificationManager = null;
    private Context context = StickerApp.getAppContext();
    /**
     * cancelNotification can cancel only notifications stored here. Install notifications are
     * stored only on Jelly Bean or later.
     */
    private SparseArray<Notification> notifications = new SparseArray<Notification>();
    
    private NotificationHelper(){
        notificationManager =  (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    public static NotificationHelper getInstance(){
        if(instance == null){
            synchronized (NotificationHelper.class) {
                if(instance == null)
                    instance = new NotificationHelper();
            }
        }
        return instance;
    }
    
    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public SparseArray<Notification> getNotifications() {
        return notifications;
    }

    public void showInstallNotification(String packageName, int smallIcon, String label,String title,String content,String filePath) {
        // The id is also the request code for both PendingIntents, so each package gets its own
        // pair of PendingIntents.
        int notificationId = packageName.hashCode();
        Intent intent = new Intent("ACTION_INSTALL_CLICK_NOTIFICATION_NEW");
        intent.putExtra("packageName", packageName);
        intent.putExtra("filePath", filePath);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
        // repost carries the new packageName and filePath.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent deleteIntent = new Intent("ACTION_DELETE_NOTIFICATION_NEW");
        deleteIntent.putExtra("notificationId", notificationId);
        // This intent shares its request code with the click intent but has a different action, so
        // the two PendingIntents stay separate. The notificationId extra tells the receiver which
        // notification was dismissed.
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, notificationId, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification;
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_install_small_layout);
        remoteViews.setTextViewText(R.id.title, title);
        remoteViews.setTextViewText(R.id.summary, content);
        remoteViews.setImageViewResource(R.id.icon, smallIcon);
        remoteViews.setOnClickPendingIntent(R.id.notifity_layout, pendingIntent);
        // setContent supplies the custom RemoteViews layout, and the title and text are also set
        // on the builder.
        notification = new NotificationCompat.Builder(context).setSmallIcon(smallIcon).setContentTitle(title).setContentText(content).setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT).setDeleteIntent(deletePendingIntent).setContentIntent(pendingIntent).setContent(remoteViews).build();
        // On versions before Jelly Bean the notification is posted but not stored, so
        // cancelNotification will not find it.
        if (ImageCacheDirs.isJellyBeanOrLater()) {
            notifications.put(notificationId, notification);
        }
        notificationManager.notify(notificationId, notification);
    }
    
    public void showDownloadNotification(){
        // The fixed id means each call replaces the single download summary instead of adding
        // another notification.
        int notificationId = 9999;
        String title = context.getResources().getString(R.string.notification_download);
        final android.support.v4.util.ArrayMap<String,DownloadTask> data = DownloadManager.getInstance().getActiveTasks();
        int downloading = 0;
        int downloaded = 0;
        // A completed task counts as downloaded and is skipped. Other tasks count as downloading
        // only if active; tasks that are neither are not counted. Example: one completed, one
        // active and one neither give downloading 1 and downloaded 1.
        for(int index = 0; index < data.size();index++){
            DownloadTask task = data.valueAt(index);
            if(task.isCompletedStatus()){
                ++downloaded;
                continue;
            }
            if(task.isActiveStatus()){
                ++downloading;
            }
        }
        // Every "aa" in the resource text becomes the downloading count, and every "bb" becomes
        // the downloaded count.
        String content = context.getString(R.string.notification_download_content).replace("aa", "" + downloading).replace("bb", "" + downloaded);
        Intent intent = new Intent("ACTION_REFRESHDOWNLOAD_CLICK_NOTIFICATION_NEW");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent deleteIntent = new Intent("ACTION_DELETE_NOTIFICATION_NEW");
        deleteIntent.putExtra("notificationId", notificationId);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, notificationId, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(content)
                .setContentIntent(pendingIntent).setDeleteIntent(deletePendingIntent);
        // With nothing downloading, the notification can be swiped away and clears on tap. While a
        // task is active it stays ongoing and a tap does not cancel it.
        if (downloading == 0){
            builder.setOngoing(false);
            builder.setAutoCancel(true);
        }
        else{
            builder.setOngoing(true);
            builder.setAutoCancel(false);
        }
        Notification notification = builder.build();
        notificationManager.notify(notificationId, notification);
        // Stored on every Android version, unlike the install notification.
        notifications.put(notificationId, notification);
    }
    
    public void showUpgradeNotification(){
        int notificationId = 20000;
        Notification notification = null;
        Intent intent = new Intent("ACTION_UPGRADING_APPLICATIONS");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_since_the_upgrade_layout);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher).setContentTitle(context.getResources().getText(R.string.apps_update))
                .setContentIntent(pendingIntent).setContentText(null).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX).setTicker(context.getResources().getText(R.string.apps_update));
        if (notification == null) {
            notification = builder.build();
            // Assigning contentView directly replaces the builder's standard layout with the
            // upgrade layout.
            notification.contentView = remoteViews;
        }
        notifications.put(notificationId, notification);
        notificationManager.notify(notificationId, notification);
    }
    
    /**
     * Does nothing for an id missing from notifications, even if that notification is on screen.
     */
    public void cancelNotification(int id){
        Notification notification = notifications.get(id);
        if(notification != null){
            notificationManager.cancel(id);
            notifications.remove(id);
        }
    }

}
