package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for Play services analytics' install-campaign receiver (the SDK is not served): the
 * app hands it the install referrer broadcast; there is no analytics service to report the
 * campaign to, so it goes to the log.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("CampaignTracking", "install campaign: " + intent.getStringExtra("referrer"));
    }
}
