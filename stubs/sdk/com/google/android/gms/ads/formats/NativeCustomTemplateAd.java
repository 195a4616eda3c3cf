package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

/**
 * Stand-in for the outside Play services ads SDK, which is not served here. It holds only the members the app calls: a loaded custom template ad, whose assets are read by name.
 */
public interface NativeCustomTemplateAd {

    interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(NativeCustomTemplateAd ad, String assetName);
    }

    CharSequence getText(String assetName);

    NativeAd.Image getImage(String assetName);

    String getCustomTemplateId();

    VideoController getVideoController();

    MediaView getVideoMediaView();

    void performClick(String assetName);

    void recordImpression();

    void destroy();
}
