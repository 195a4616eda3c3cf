package com.usebutton.sdk.purchasepath;

/**
 * Stand-in for the outside Button purchase-path SDK, which is not served here. It holds only the members the app calls: the link to find a purchase path for.
 */
public class PurchasePathRequest {
    private final String url;
    private String pubRef;

    public PurchasePathRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setPubRef(String pubRef) {
        this.pubRef = pubRef;
    }

    public String getPubRef() {
        return pubRef;
    }
}
