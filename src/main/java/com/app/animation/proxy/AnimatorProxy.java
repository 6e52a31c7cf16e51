package com.app.animation.proxy;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Emulates view transform properties before API 11. It installs itself as the view's animation,
 * and its transformation carries the stored state.
 */
public final class AnimatorProxy extends Animation
{
    /**
     * Build.VERSION.SDK is a string, so it is parsed; 11 is the Honeycomb API level.
     */
    public static final boolean PRE_HONEYCOMB = Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.HONEYCOMB;
    /**
     * Weak keys let views be collected. The proxy holds its view only through a WeakReference, so
     * the map value does not pin the key.
     */
    private static final WeakHashMap<View, AnimatorProxy> PROXIES = new WeakHashMap();

    private final RectF currentRect = new RectF();
    private final Camera camera = new Camera();
    private final Matrix matrix = new Matrix();
    private final RectF previousRect = new RectF();
    private final WeakReference<View> viewRef;

    private float pivotX;
    private float pivotY;
    private boolean pivotSet;
    private float translationX;
    private float translationY;
    private float scaleX;
    private float scaleY;
    private float rotationX;
    private float rotationY;
    private float rotationZ;
    private float alpha;

    public static AnimatorProxy getInstance(View view) {
        AnimatorProxy proxy = PROXIES.get(view);
        // A proxy is rebuilt if it is missing or if the view's animation was replaced. The new
        // proxy starts from identity values, so earlier settings are lost.
        if (proxy == null || proxy != view.getAnimation()) {
            proxy = new AnimatorProxy(view);
            PROXIES.put(view, proxy);
        }
        return proxy;
    }
    
    private AnimatorProxy(View view) {
        this.alpha = 1.0F;
        this.scaleX = 1.0F;
        this.scaleY = 1.0F;
        // Zero duration and fill-after make the transformation apply at once and stay applied
        // after the animation ends.
        setDuration(0L);
        setFillAfter(true);
        view.setAnimation(this);
        this.viewRef = new WeakReference<View>(view);
    }

    private void transformMatrix(Matrix matrix, View view){
        float width = view.getWidth();
        float height = view.getHeight();
        boolean hasPivot = this.pivotSet;

        // Without an explicit pivot, rotation and scale are centered on the view.
        float tx = hasPivot ? this.pivotX :width/2;
        float ty = hasPivot ? this.pivotY :height/2;

        float rotX = this.rotationX;
        float rotY = this.rotationY;
        float rotz = this.rotationZ;
        if(rotX !=0 || rotY != 0 || rotz != 0){
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(rotX);
            camera.rotateY(rotY);
            camera.rotateZ(-rotz);
            // getMatrix overwrites the matrix, so rotation must be built before scale and
            // translation are appended.
            camera.getMatrix(matrix);
            camera.restore();

            // Moves the rotation center to the pivot: shift the pivot to 0, rotate, then shift
            // back.
            matrix.preTranslate(-tx, -ty);
            matrix.postTranslate(tx, ty);
        }

        float sx = this.scaleX;
        float sy = this.scaleY;
        if(sx !=1.0f || sy != 1.0f){
            matrix.postScale(sx, sy);
            // Keeps the pivot fixed after scaling about the origin. Example: width 100, pivot 50,
            // scale 2 gives an offset of -50, so x 50 maps to 100 and then back to 50.
            matrix.postTranslate(-(tx/width)*(sx*width-width) , -(ty/height)*(sy*height-height));
        }

        matrix.postTranslate(this.translationX,translationY);
    }

    private void computeBounds(RectF rectf, View view){

        rectf.set(0, 0, view.getWidth(), view.getHeight());
        Matrix matrix = this.matrix;
        // Reset first, because transformMatrix appends to whatever the matrix holds.
        matrix.reset();
        this.transformMatrix(matrix, view);
        matrix.mapRect(rectf);
        // The mapped rect is in view coordinates; offsetting by left and top puts it in the
        // parent's space.
        rectf.offset(view.getLeft(), view.getTop());
        // A negative scale flips the mapped rect; swapping restores left <= right and top <=
        // bottom.
        if(rectf.right < rectf.left){
           float f = rectf.right;
            rectf.right = rectf.left;
            rectf.left = f;
        }

        if(rectf.bottom < rectf.top){
            float f = rectf.top;
            rectf.top = rectf.bottom;
            rectf.bottom = f;
        }
    }

    private void invalidateParent(){
        View view = this.viewRef.get();
        if(view!=null && view.getParent() !=null){
            RectF currentRect = this.currentRect;
            this.computeBounds(currentRect, view);
            // The union repaints both the old and new areas. Floor and ceil widen the edges to
            // whole pixels.
            currentRect.union(this.previousRect);
            ((View)view.getParent()).invalidate((int)Math.floor(currentRect.left),
                        (int)Math.floor(currentRect.top),(int)Math.ceil(currentRect.right),
                        (int)Math.ceil((currentRect.bottom)));
        }
    }

    private void captureBounds(){
        View v = this.viewRef.get();
        if(v !=null){
            computeBounds(this.previousRect, v);
        }
    }

    public void setTranslationX(float translationX){
        if(this.translationX != translationX){
            // Bounds are captured before the change so the invalidation covers both positions. An
            // equal value returns without a redraw.
            captureBounds();
            this.translationX = translationX;
            invalidateParent();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // interpolatedTime is unused; the result comes only from the stored fields.
        View view = this.viewRef.get();
        if(view !=null){
            transformation.setAlpha(this.alpha);
            this.transformMatrix(transformation.getMatrix(),view);
        }
    }
}
