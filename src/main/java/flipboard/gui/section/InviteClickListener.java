/*
 * Opens an email composer with the invite subject and HTML body when the invite button is clicked.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.util.SocialActions;

class InviteClickListener implements View.OnClickListener {
    final UserListFragment owner;

    InviteClickListener(UserListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        FlipboardActivity activity = owner.getBaseActivity();
        // With no base activity there is nothing to send from, so the click is ignored.
        if (activity != null) {
            SocialActions.sendEmail(activity, owner.getString(R.string.follow_invite_email_subject), owner.getString(R.string.follow_invite_email_body_html), null);
        }
    }
}
