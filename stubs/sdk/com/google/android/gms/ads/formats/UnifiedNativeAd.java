package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

/**
 * Stand-in for the outside Play services ads SDK, which is not served here. It holds only the members the app calls: a loaded native ad and its assets.
 */
public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getAdvertiser();

    public abstract String getCallToAction();

    public abstract List<NativeAd.Image> getImages();

    public abstract NativeAd.Image getIcon();

    public abstract VideoController getVideoController();

    public abstract void performClick(android.os.Bundle clickData);

    public abstract boolean recordImpression(android.os.Bundle impressionData);

    public abstract void destroy();
}
