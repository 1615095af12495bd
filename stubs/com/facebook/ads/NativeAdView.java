// Stand-in for Facebook Audience Network's NativeAdView: renders a native ad's title into a view.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class NativeAdView {
    private NativeAdView() {
    }

    /**
     * Shows only the title, unlike the real template with media and a call-to-action button.
     */
    public static View render(Context context, NativeAd nativeAd) {
        FrameLayout layout = new FrameLayout(context);
        TextView title = new TextView(context);
        title.setText(nativeAd.title);
        title.setTextColor(Color.BLACK);
        layout.setBackgroundColor(Color.LTGRAY);
        layout.addView(title);
        layout.setOnClickListener(v -> {
            if (nativeAd.listener != null) {
                nativeAd.listener.onAdClicked(nativeAd);
            }
        });
        return layout;
    }
}
