/*
 * Checks, whenever the comment field gains focus, whether the user may comment here; when not, it
 * shows the matching prompt, clears focus and hides the keyboard. The checks run in order: a
 * private profile first, then, in community sections only, membership and then a confirmed email.
 */
package flipboard.activities;

import android.view.View;

import app.ui.ActivityUtils;
import flipboard.gui.community.GroupJoinDialogs;
import flipboard.model.UserService;
import flipboard.service.Account;
import flipboard.service.Account2;
import flipboard.service.AlertManager;
import flipboard.service.FlipboardManager;

class CommentFocusListener implements View.OnFocusChangeListener {
    private final CommentsActivity activity;

    CommentFocusListener(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            Account2 account = FlipboardManager.getInstance().getUser();
            Account flipboardAccount = account.getAccount("flipboard");
            // userService stays null when there is no flipboard account, which skips the email
            // check below.
            UserService userService = null;
            if (flipboardAccount != null) {
                userService = flipboardAccount.getUserService();
            }

            if (account.privateProfile) {
                AlertManager.instance.showMakeProfilePublicAlert(this.activity, "comment");
                this.activity.commentInput.clearFocus();
                ActivityUtils.hideSoftKeyboard(this.activity);
            } else if (this.activity.section.isCommunity()) {
                if (!this.activity.section.getMeta2().isMember()) {
                    GroupJoinDialogs.INSTANCE.showJoinPrompt(this.activity, this.activity.section, "social_card");
                    this.activity.commentInput.clearFocus();
                    ActivityUtils.hideSoftKeyboard(this.activity);
                } else if (userService != null && !userService.getConfirmedEmail()) {
                    AlertManager.instance.showConfirmEmailAlert(this.activity, this.activity.section.getRemoteId(), this.activity.section
                            .getDisplayTitle(), userService.getEmail(), "comment", "social_card");
                    this.activity.commentInput.clearFocus();
                    ActivityUtils.hideSoftKeyboard(this.activity);
                }
            }
        }
    }
}
