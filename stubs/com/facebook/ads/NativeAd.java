// Stand-in for Facebook Audience Network's NativeAd: one filled native ad; a click on the view it is
// rendered into is reported to its listener.
package com.facebook.ads;

public final class NativeAd implements Ad {
    final String title;
    AdListener listener;

    NativeAd(String title) {
        this.title = title;
    }

    /**
     * Does nothing here, unlike the real ad, which releases the registered view.
     */
    public void unregisterView() {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
