package com.app.animation;

import android.view.View;

import com.app.animation.proxy.AnimatorProxy;

public final class ViewTranslationCompat
{

    public static void setTranslationX(View view, float translationX)
    {
        // Views have translation only from API 11. Older versions route the value through the
        // AnimatorProxy animation attached to the view.
        if (AnimatorProxy.PRE_HONEYCOMB)
        {
            AnimatorProxy.getInstance(view).setTranslationX(translationX);
        }
        else
        {
            HoneycombImpl.setTranslationX(view, translationX);
        }
    }

    private static final class HoneycombImpl
    {
        static void setTranslationX(View view, float translationX)
        {
            view.setTranslationX(translationX);
        }
    }
}
