/* Stand-in for the ad SDK's banner size, in density-independent pixels. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /* The banner size for a given width: the whole width, a standard banner's height. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Height is fixed here, while the real SDK picks it per device.
        return new AdSize(width, 50);
    }
}
