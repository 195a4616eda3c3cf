package com.amazon.device.ads;

/**
 * Stand-in for the outside Amazon publisher ads (TAM/DTB) SDK, which is not served here. It holds only the members the app calls.
 */
public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse dtbAdResponse);
}
