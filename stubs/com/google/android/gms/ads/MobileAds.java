/* Stand-in for the ad SDK's start-up: there is no service to start, so the listener is called back at once. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public interface InitializationListener {
        void onInitialized(MobileAds status);
    }

    public static void initialize(Context context, InitializationListener listener) {
        listener.onInitialized(new MobileAds());
    }
}
