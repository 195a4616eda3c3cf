/*
 * Starts the login screen for the list's service and waits for its result, asking it not to open
 * the section after a successful login.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.view.View;

import flipboard.activities.ServiceLoginActivity;

class LoginClickListener implements View.OnClickListener {
    final UserListFragment owner;

    LoginClickListener(UserListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(owner.getActivity(), ServiceLoginActivity.class);
        intent.putExtra("service", owner.service);
        intent.putExtra("viewSectionAfterSuccess", false);
        owner.startActivityForResult(intent, 0);
    }
}
