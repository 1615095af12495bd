// Stand-in for AdMob's banner AdView: a View whose load fills with a plain banner that names its ad
// unit.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.graphics.Color;
import android.widget.TextView;

public final class AdView extends TextView {
    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Always fills and never calls onAdFailedToLoad; sizes are applied as pixels, not dp as in the
     * real view.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            setText("AdMob banner " + adUnitId);
            setBackgroundColor(Color.LTGRAY);
            setTextColor(Color.BLACK);
            setMinimumWidth(adSize.width);
            setMinimumHeight(adSize.height);
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
