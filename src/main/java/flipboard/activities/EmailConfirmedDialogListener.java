package flipboard.activities;

import flipboard.gui.dialog.DialogFragmentListenerAdapter;
import flipboard.toolbox.usage.UsageEvent;

class EmailConfirmedDialogListener extends DialogFragmentListenerAdapter {
    final FlipboardActivity activity;

    EmailConfirmedDialogListener(FlipboardActivity activity) {
        this.activity = activity;
    }

    /**
     * Every dismissal records an exit usage event in the alert category with type
     * "email_confirmed".
     */
    @Override
    public void onDismissed(android.support.v4.app.i_2 fragment) {
        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert);
        event.set("type", "email_confirmed");
        event.submit();
    }
}
