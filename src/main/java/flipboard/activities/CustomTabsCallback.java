/*
 * Receives navigation events from a Custom Tabs session and forwards shown and hidden changes to
 * CustomTabVisibility, running the owning activity's closed listener on the way.
 */
package flipboard.activities;

import android.os.Bundle;

import app.ui.CustomTabVisibility;

class CustomTabsCallback extends android.support.customtabs.CustomTabsCallback {
    final CustomTabsConnection activity;

    CustomTabsCallback(CustomTabsConnection activity) {
        this.activity = activity;
    }

    @Override
    public void onNavigationEvent(int navigationEvent, Bundle extras) {
        if (navigationEvent == 5) {
            CustomTabVisibility.instance.onShown();
        } else if (navigationEvent == 6) {
            if (activity.activity.customTabClosedListener != null) {
                activity.activity.customTabClosedListener.onClosed();
                // Cleared right after the call so each assigned listener fires at most once.
                activity.activity.customTabClosedListener = null;
            }
            CustomTabVisibility.instance.onHidden();
        }
    }
}
