package com.usebutton.sdk.purchasepath;

/**
 * Stand-in for the outside Button purchase-path SDK, which is not served here. It holds only the members the app calls. No link has a purchase path here: every fetch answers none, without an error.
 */
public final class PurchasePathInterface {
    public void fetch(PurchasePathRequest request, PurchasePathListener listener) {
        listener.onComplete(null, null);
    }
}
