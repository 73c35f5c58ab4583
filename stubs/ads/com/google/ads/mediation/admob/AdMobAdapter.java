// Stand-in for the ad SDK's AdMob mediation adapter class, written from the app's AdManager only.
// The app uses it only as a key for network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
