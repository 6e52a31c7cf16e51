package com.uc.sticker.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

public class LifecycleUtils {

    public static boolean isActivityAlive(Context context) {
        // False for null, for a non-Activity context, or for a finishing activity.
        return ((context != null) && (context instanceof Activity) &&
                !((Activity) context).isFinishing());
    }

    public static boolean isFragmentAlive(Fragment fragment) {
        // Needs a non-null fragment with getActivity() non-null and both isDetached() and isRemoving() false.
        return ((fragment != null) && (fragment.getActivity() != null) &&
                !fragment.isDetached() && !fragment.isRemoving());
    }
}
