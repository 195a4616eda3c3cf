package com.usebutton.sdk.purchasepath;

/**
 * Stand-in for the outside Button purchase-path SDK, which is not served here. It holds only the members the app calls.
 */
public interface PurchasePathListener {
    void onComplete(PurchasePath purchasePath, Throwable throwable);
}
