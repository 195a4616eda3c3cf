package com.google.zxing.integration.android;

/**
 * Stand-in for the outside zxing-android-embedded library, which is not served here. It holds only the members the app calls: what a scan read (null contents when the scan was cancelled).
 */
public final class IntentResult {
    private final String contents;
    private final String formatName;

    IntentResult(String contents, String formatName) {
        this.contents = contents;
        this.formatName = formatName;
    }

    public String getContents() {
        return contents;
    }

    public String getFormatName() {
        return formatName;
    }
}
