// Stand-in for the AdMob mediation adapter: only used as the extras' key class.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
