/*
 * Result callback from settings. When the result code is -1 it starts LaunchActivity with
 * "settings" as the source and the given fixed flags; any other code does nothing. It always
 * returns Unit.INSTANCE.
 */
package flipboard.activities;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

class SettingsResultCallback implements Function2<Integer, Intent, Unit> {

    final SettingsFragment owner;

    SettingsResultCallback(final SettingsFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Unit invoke(final Integer code, final Intent intent) {
        if (code == -1) {
            final Intent intent2 = LaunchActivity.createIntent(this.owner.activity, "settings");
            intent2.setFlags(268468224);
            this.owner.startActivity(intent2);
        }
        return Unit.INSTANCE;
    }
}
