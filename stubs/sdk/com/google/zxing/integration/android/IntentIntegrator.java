package com.google.zxing.integration.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/**
 * Stand-in for the outside zxing-android-embedded library, which is not served here. It holds only the members the app calls: a QR code scan is handed to a barcode scanner app installed on the device through its scan
 * intent; without one, a short message says that no scanner is available.
 */
public class IntentIntegrator {
    public static final int REQUEST_CODE = 0x0000c0de;
    private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";

    private final Activity activity;

    public IntentIntegrator(Activity activity) {
        this.activity = activity;
    }

    public final void initiateScan() {
        Intent intent = new Intent(SCAN_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("SCAN_FORMATS", "QR_CODE");
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No barcode scanner is available", Toast.LENGTH_SHORT).show();
        }
    }

    /** The scan's result; null when the activity result is not one of a scan. */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return new IntentResult(intent.getStringExtra("SCAN_RESULT"), intent.getStringExtra("SCAN_RESULT_FORMAT"));
        }
        return new IntentResult(null, null);
    }
}
