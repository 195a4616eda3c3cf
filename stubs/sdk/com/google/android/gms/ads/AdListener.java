package com.google.android.gms.ads;

/**
 * Stand-in for the outside Play services ads SDK, which is not served here. It holds only the members the app calls: told how an ad request went; every callback does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
