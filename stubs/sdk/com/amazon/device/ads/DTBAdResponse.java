package com.amazon.device.ads;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside Amazon publisher ads (TAM/DTB) SDK, which is not served here. It holds only the members the app calls: the bid targeting of a loaded ad.
 */
public class DTBAdResponse {
    private final Map<String, List<String>> customParams;

    DTBAdResponse(Map<String, List<String>> customParams) {
        this.customParams = customParams;
    }

    public Map<String, List<String>> getDefaultDisplayAdsRequestCustomParams() {
        return customParams;
    }
}
