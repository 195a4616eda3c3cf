/*
 * Shows a private group magazine invite as a cover, made of the default magazine image, the title,
 * the author's avatar and a byline, with a dialog beneath offering accept and not now. bind fills
 * the inflated views and adds the dialog as a child. Tapping accept goes through
 * InviteClickListener, and not now reports false to onDismissed. acceptInviteFor puts the accept
 * button into its progress state and submits the acceptance. Measuring fixes the height to the
 * cover height and measures the dialog first; the cover then gets whatever height is left above
 * it.
 */
package flipboard.gui

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import flipboard.app.R
import app.ui.ActivityUtils
import app.ui.StringFormatter
import flipboard.gui.section.GroupMagazineInvites
import flipboard.model.Invite
import flipboard.service.AppConfig
import flipboard.service.Section
import flipboard.util.ImageManager
import flipboard.util.getActivity

class InviteSheetView(context: Context) : MarginLayoutGroup(context) {
    private val coverView by bindViewProperty<View>(R.id.private_magazine_accept_cover_layout)
    private val backgroundImageView by bindViewProperty<FLMediaView>(R.id.private_magazine_accept_cover_image)
    private val titleTextView by bindViewProperty<TextView>(R.id.private_magazine_accept_cover_title)
    private val avatarImageView by bindViewProperty<FLMediaView>(R.id.private_magazine_accept_cover_avatar)
    private val authorTextView by bindViewProperty<TextView>(R.id.private_magazine_accept_cover_author)
    private val borderThicknessPx by bindViewResIdLazy(R.dimen.facepile_border_thickness)
    /**
     * Built from the activity found for this view when the view is constructed, before the cover
     * layout is inflated.
     */
    internal val dialogView = DialogContentView(getActivity(this))

    init {
        // Inflating with this view as the root attaches the cover layout's children, which the
        // bound properties above look up by id.
        LayoutInflater.from(context).inflate(R.layout.private_group_magazine_accept_invite_cover, this)
    }

    fun bind(section: Section, invite: Invite, onDismissed: (Boolean) -> Unit) {
        titleTextView.text = invite.title
        // The background is always the config's default magazine image, never an image taken from
        // the invite.
        ImageManager.createLoader(context).load(AppConfig.getInstance().defaultMagazineImageURLString).into(backgroundImageView)
        // With no author image, the avatar view is left as it was.
        if (invite.authorImage != null) {
            ImageManager.createLoader(getActivity(this)).load(invite.authorImage).into(avatarImageView)
        }
        authorTextView.text = getActivity(this).getString(R.string.toc_magazine_byline, invite.authorDisplayName)

        dialogView.titleTextView.setText(R.string.group_magazine_accept_invite_dialog_title)
        dialogView.descriptionTextView.text = StringFormatter.format(
            getActivity(this).getString(R.string.group_magazine_accept_invite_dialog_message), invite.authorDisplayName, invite.title)

        dialogView.actionButtonPrimary.visibility = View.VISIBLE
        dialogView.actionButtonPrimary.setText(R.string.accept_button)
        // The accept listener receives the section, the invite and onDismissed, so acceptance can
        // report back to the caller.
        dialogView.actionButtonPrimary.setOnClickListener(InviteClickListener(this, section, invite, onDismissed))

        dialogView.actionButtonSecondary.visibility = View.VISIBLE
        dialogView.actionButtonSecondary.setText(R.string.not_now_button)
        dialogView.actionButtonSecondary.setOnClickListener { onDismissed(false) }

        // The dialog becomes a child of this view only at this point.
        addView(dialogView)
    }

    fun acceptInviteFor(section: Section, invite: Invite, onDismissed: (Boolean) -> Unit) {
        // The accept button shows the accepting text in its progress state before the request is
        // sent.
        dialogView.actionButtonPrimary.showProgress(resources.getString(R.string.accepting_contributor_invite))

        // The result comes back through ToggleCallbackAdapter, which is given this view and
        // onDismissed.
        GroupMagazineInvites.submitContributorAccept(getActivity(this), section, invite, ToggleCallbackAdapter(this, onDismissed))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l

        // The background's returned height is not added to ny, so the cover starts at the same top
        // edge and overlaps it.
        layoutVerticalTop(backgroundImageView, 0, 0, width, Gravity.CENTER)

        var ny = 0

        // ny moves down by the height that layoutVerticalTop returns, so the dialog begins
        // directly below the cover.
        ny += layoutVerticalTop(coverView, ny, 0, width, Gravity.CENTER_HORIZONTAL)
        layoutVerticalTop(dialogView, ny, 0, width, Gravity.CENTER_HORIZONTAL)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The height ignores heightMeasureSpec and always comes from computeCoverHeight.
        val height = ActivityUtils.computeCoverHeight()

        setMeasuredDimension(width, height)

        measureChildView(backgroundImageView, widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))

        // The dialog is measured first, with the full height as its limit, so its height with
        // margins is known before the cover is measured.
        measureChildView(dialogView, widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST))
        val dialogHeight = dialogView.heightWithMargins
        // Passing dialogHeight as the height already used leaves the cover the rest: with a height
        // of 600 and a dialog of 200 including margins, a cover that matches its parent gets 400.
        measureChildWithMargins(coverView, widthMeasureSpec, 0,
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), dialogHeight)
    }
}

/** The invite view that [InviteClickListener] accepts from. */
typealias InviteView = InviteSheetView
