// Stand-in for Facebook Audience Network's banner AdView: a View whose load fills with a plain
// banner that names its placement.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public final class AdView extends TextView implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Always fills and calls onAdLoaded, never onError as a real load can; the height is set in
     * pixels, not dp.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            setText("Facebook banner " + placementId);
            setBackgroundColor(Color.LTGRAY);
            setTextColor(Color.BLACK);
            setMinimumHeight(adSize.height);
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
