package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * Stand-in for the outside Play services ads SDK, which is not served here. It holds only the members the app calls.
 */
public interface OnPublisherAdViewLoadedListener {
    void onPublisherAdViewLoaded(PublisherAdView adView);
}
