package flipboard.gui

import android.support.v4.content.ContextCompat
import android.view.View
import app.ui.StringFormatter
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.section.GroupMagazineInvites
import flipboard.model.Invite
import flipboard.service.Section

/**
 * The invite to contribute to a magazine, shown in the bottom sheet: who invited the user to
 * which magazine, with Accept and Not now.
 */
class InviteSheetView(private val activity: FlipboardActivity) : DialogContentView(activity) {

    init {
        setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
    }

    /**
     * Shows [invite] to [section]. Accepting sends the acceptance and reports whether it worked;
     * Not now reports false.
     */
    fun bind(section: Section, invite: Invite, onResult: (accepted: Boolean) -> Unit) {
        titleTextView.setText(R.string.group_magazine_accept_invite_dialog_title)
        descriptionTextView.text = StringFormatter.format(
            activity.getString(R.string.group_magazine_accept_invite_dialog_message),
            invite.authorDisplayName, invite.title)
        actionButtonPrimary.visibility = View.VISIBLE
        actionButtonPrimary.setText(R.string.accept_button)
        actionButtonPrimary.setOnClickListener(InviteClickListener(this, section, invite, onResult))
        actionButtonSecondary.visibility = View.VISIBLE
        actionButtonSecondary.setText(R.string.not_now_button)
        actionButtonSecondary.setOnClickListener { onResult(false) }
    }

    /** Accepts the invite, the button showing progress until the answer comes. */
    fun acceptInviteFor(section: Section, invite: Invite, onResult: (accepted: Boolean) -> Unit) {
        actionButtonPrimary.showProgress(activity.getString(R.string.loading))
        GroupMagazineInvites.submitContributorAccept(activity, section, invite) { accepted ->
            actionButtonPrimary.reset()
            onResult(accepted)
        }
    }
}

/** The invite view that [InviteClickListener] accepts from. */
typealias InviteView = InviteSheetView
