/*
 * A BitmapDrawable that recycles its bitmap once its reference count drops to zero, and only after
 * it has been marked in use at least once.
 */
package com.uc.sticker.utils.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * 可自回收的位图
 */
public class RecyclableBitmapDrawable extends BitmapDrawable {
    /**
     * 标记是否可以被回收
     */
    private boolean recyclable;
    /**
     * 持有者数量，为0时可以回收
     */
    private int ownerCount;
    /**
     * 引用计数，由markInUse增减，为0时可以回收
     */
    private int referenceCount;

    /**
     * Recycles only when both counts are zero, the recyclable flag is set, and the bitmap exists
     * and is not already recycled.
     */
    private synchronized void recycleIfUnused() {
        if(ownerCount > 0 || referenceCount > 0)
            return;
        if(recyclable && hasBitmap())
            getBitmap().recycle();
    }

    private synchronized boolean hasBitmap() {
        Bitmap b = getBitmap();
        return b != null && !b.isRecycled();
    }

    public void markInUse(boolean increment) {
        synchronized (this) {
            if(increment) {
                referenceCount++;
                recyclable = true;
            } else referenceCount--;
        }
        // Called outside the block above; recycleIfUnused takes the same lock itself. For example,
        // true then false moves the count from 1 to 0 and recycles the bitmap.
        recycleIfUnused();
    }
}
