package com.amazon.device.ads;

/**
 * Stand-in for the outside Amazon publisher ads (TAM/DTB) SDK, which is not served here. It holds only the members the app calls.
 */
public enum MRAIDPolicy {
    NONE, AUTO_DETECT, MOPUB, DFP, CUSTOM
}
