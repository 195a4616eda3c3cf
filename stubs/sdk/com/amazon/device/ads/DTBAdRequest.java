package com.amazon.device.ads;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the outside Amazon publisher ads (TAM/DTB) SDK, which is not served here. It holds only the members the app calls. No bids are available here, so every load fails with NO_FILL, on the calling thread.
 */
public class DTBAdRequest {
    private final List<DTBAdSize> sizes = new ArrayList<>();

    public DTBAdRequest() {
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes.clear();
        this.sizes.addAll(Arrays.asList(sizes));
    }

    public void loadAd(DTBAdCallback callback) {
        if (sizes.isEmpty()) {
            callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "No ad size set"));
        } else {
            callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "Ads are not available"));
        }
    }
}
