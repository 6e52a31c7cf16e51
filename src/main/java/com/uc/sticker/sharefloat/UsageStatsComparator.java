/*
 * Orders UsageStats by last time used, most recent first. As a raw Comparator it casts both
 * arguments, so it only accepts UsageStats.
 */
package com.uc.sticker.sharefloat;

import android.app.usage.UsageStats;

import java.util.Comparator;

class UsageStatsComparator implements Comparator {
    final FloatWindowService service;

    UsageStatsComparator(FloatWindowService service) {
        this.service = service;
    }


    public int compareLastUsed(UsageStats lhs, UsageStats rhs) {
        // Example: 500 against 300 gives -1, so 500 sorts first. Comparing directly avoids casting
        // a long difference to int.
        return (lhs.getLastTimeUsed() > rhs.getLastTimeUsed()) ? -1 : (lhs.getLastTimeUsed() == rhs.getLastTimeUsed()) ? 0 : 1;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareLastUsed((UsageStats)lhs, (UsageStats)rhs);
    }
}
