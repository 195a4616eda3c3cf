/*
 * Binds to the Custom Tabs service: on connect it warms up the browser and stores a new session,
 * wired to CustomTabsCallback, in the activity's callbacks field; on disconnect it clears that
 * field.
 */
package flipboard.activities;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

class CustomTabsConnection extends CustomTabsServiceConnection {
    final FlipboardActivity activity;

    CustomTabsConnection(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        client.warmup(0L);
        activity.callbacks = client.newSession(new CustomTabsCallback(this));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.callbacks = null;
    }
}
