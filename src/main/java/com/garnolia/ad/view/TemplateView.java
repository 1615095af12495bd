/*
 * Native-ad view whose layout must give it a TextView as its first child; setNativeAd writes the
 * ad's headline into it.
 */
package com.garnolia.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Shows an AdMob native ad's headline in its one child.
 */
public class TemplateView extends FrameLayout {
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
        // The default style has nothing to apply beyond the layout's own look.
    }

    /**
     * Throws if the first child is missing or is not a TextView.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
        ((TextView) getChildAt(0)).setText(nativeAd.getHeadline());
    }
}
