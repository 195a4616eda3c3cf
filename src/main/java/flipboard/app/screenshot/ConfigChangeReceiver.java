package flipboard.app.screenshot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

/**
 * Resizes the screenshot pool to the screen size after a configuration change (a rotation, say).
 */
class ConfigChangeReceiver extends BroadcastReceiver {
    final ScreenshotPool pool;

    ConfigChangeReceiver(ScreenshotPool pool) {
        this.pool = pool;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        pool.resize(metrics.widthPixels, metrics.heightPixels);
    }
}
