// Stand-in for the ad service's listener (the ad SDK is not served here): only the callbacks that
// MainActivity overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
