/*
 * Stand-in for the push SDK's cn.jpush.android.api.JPushInterface, which is not served anywhere this
 * build can reach. It holds only the members the app calls; there is no push server behind it.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** Extras key of a push message's custom JSON. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.api.EXTRA_EXTRA";

    /** Extras key of a push notification's title. */
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.api.EXTRA_NOTIFICATION_TITLE";

    /** Starts the push service: with no push server here, nothing to do. */
    public static void init(Context context) {
    }
}
