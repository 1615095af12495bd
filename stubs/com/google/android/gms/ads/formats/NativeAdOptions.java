// Stand-in for AdMob's NativeAdOptions: the options a native load asks for, which the stand-in
// service does not need.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

    public static final class Builder {
        /**
         * Ignored here; a real load honors this option.
         */
        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
