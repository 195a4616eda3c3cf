/*
 * Records a usage event when the email-confirmed alert is dismissed: an exit action in the alert
 * category with type email_confirmed, submitted at once.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogFragmentListenerAdapter;
import flipboard.toolbox.usage.UsageEvent;

class EmailConfirmedDialogListener extends DialogFragmentListenerAdapter {
    final FlipboardActivity activity;

    EmailConfirmedDialogListener(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismissed(DialogFragment fragment) {
        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert);
        event.set(UsageEvent.CommonEventData.type, "email_confirmed");
        event.submit();
    }
}
