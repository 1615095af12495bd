// Stand-in for the host app's charging library: the host keeps in its "charging_version_name"
// preferences whether only US users may request ads.
package com.lib.ch;

import android.content.Context;

public final class ChargingVersionService {
    private ChargingVersionService() {
    }

    public static boolean isOnlyUsUserReqAd(Context context) {
        return context.getSharedPreferences("charging_version_name", Context.MODE_PRIVATE)
                .getBoolean("only_us_user_req_ad", false);
    }
}
