// Stand-in for the ad SDK's AdSize, written from the app's AdManager only. No ad network is here.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
