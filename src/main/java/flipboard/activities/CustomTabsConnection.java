package flipboard.activities;

import android.content.ComponentName;

class CustomTabsConnection extends a.b.c.k {
    final FlipboardActivity activity;

    CustomTabsConnection(FlipboardActivity activity) {
        this.activity = activity;
    }

    /**
     * callbacks is set when the service connects and cleared on disconnect, so it is null whenever
     * there is no connection.
     */
    @Override
    public void a(ComponentName name, a.b.c.h_2 client) {
        client.a(0L);
        activity.callbacks = client.a(new CustomTabsCallback(this));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.callbacks = null;
    }
}
