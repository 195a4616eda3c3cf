package com.google.android.gms.ads.formats;

/**
 * Stand-in for the outside Play services ads SDK, which is not served here. It holds only the members the app calls: options of banner ad requests.
 */
public final class PublisherAdViewOptions {
    private PublisherAdViewOptions() {
    }

    public static final class Builder {
        public PublisherAdViewOptions build() {
            return new PublisherAdViewOptions();
        }
    }
}
