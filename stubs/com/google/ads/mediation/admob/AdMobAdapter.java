// Stand-in for AdMob's mediation adapter class, which only names the extras of a request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
