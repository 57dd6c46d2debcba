/* Stand-in for the ad SDK's interstitial: a load readies it, b() says whether it is ready, i() shows
 * it (there is nothing to show) and uses it up. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean b() {
        return loaded;
    }

    public void i() {
        loaded = false;
    }
}
