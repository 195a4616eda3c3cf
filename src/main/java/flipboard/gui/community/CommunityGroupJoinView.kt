/*
 * Builds a form that welcomes the user to a community group, prefills name and bio from the user's
 * flipboard account, and lets them pick an avatar. Edits to either field and avatar changes call
 * refreshJoinButton, which enables joining only when name, bio and avatar are all present. Tapping
 * join trims the fields, shows progress and sends an account update. On success,
 * CompleteProfileSaveAction runs on the main thread; on error, the button state is computed again.
 */
package flipboard.gui.community

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import flipboard.app.R
import app.ui.StringFormatter
import app.ui.getColorCompat
import app.ui.observeOnMainThread
import flipboard.toolbox.rx.ObserverAdapter as IgnoreResultObserver
import com.rengwuxian.materialedittext.validation.METValidator
import flipboard.activities.FlipboardActivity
import flipboard.gui.FLEditText
import flipboard.gui.IconButton
import flipboard.gui.AvatarChooser
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.bindToActivity

/**
 * Controller for the view that collects a name, bio and avatar before joining a community group.
 *
 * Use [contentView] with an appropriate container view (such as a dialog, popup, drawer,
 * etc.).
 *
 * @param joinSuccess a callback to be invoked after a successful result.
 */
class CommunityGroupJoinView(
    internal val activity: FlipboardActivity,
    internal val section: Section,
    navFrom: String,
    internal val joinSuccess: () -> Unit
) {
    /**
     * Inflated without a parent, so the caller must add it to a container before it can be shown.
     */
    val contentView: View = LayoutInflater.from(activity).inflate(R.layout.community_group_join_view, null)

    private val titleView: TextView = contentView.findViewById(R.id.community_group_join_title)
    private val descriptionView: TextView = contentView.findViewById(R.id.community_group_join_description)
    private val avatarView: ImageView = contentView.findViewById(R.id.community_group_join_avatar)
    private val fullNameEdit: FLEditText = contentView.findViewById(R.id.community_group_join_full_name)
    private val bioEdit: FLEditText = contentView.findViewById(R.id.community_group_join_bio)
    private val joinButton: IconButton = contentView.findViewById(R.id.community_group_join_button)

    /**
     * The callback given to the chooser recomputes the join button, so choosing an avatar can
     * enable it.
     */
    private var avatarHelper = AvatarChooser(activity, avatarView) {
        refreshJoinButton()
    }

    /**
     * Upper bounds read from resources for the length validators below.
     */
    private val fullNameMaxLength = activity.resources.getInteger(R.integer.user_full_name_max_length)
    private val bioMaxLength = activity.resources.getInteger(R.integer.user_bio_max_length)

    init {
        titleView.text = StringFormatter.format(
            activity.resources.getString(R.string.community_group_join_welcome_title),
            section.displayTitle
        )

        descriptionView.text = StringFormatter.format(
            activity.resources.getString(R.string.community_group_join_welcome_description),
            section.displayTitle
        )

        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                refreshJoinButton()
            }
        }

        // prepopulate the full name and bio fields with the current user's values
        val account = FlipboardManager.instance.user.getAccount("flipboard")
        fullNameEdit.setText(account?.name)
        // The watcher is added only after setText, so the prefilled text does not trigger it.
        fullNameEdit.addTextChangedListener(textWatcher)
        fullNameEdit.addValidator(object : METValidator("") {
            // flag names longer than the allowed length
            override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
                return text.length <= fullNameMaxLength
            }
        })

        bioEdit.setText(account?.userService?.description)
        bioEdit.addTextChangedListener(textWatcher)
        bioEdit.addValidator(object : METValidator("") {
            // flag bios longer than the allowed length
            override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
                return text.length <= bioMaxLength
            }
        })
        // Sets the starting enabled state, because neither prefill reached the watcher.
        refreshJoinButton()

        joinButton.setOnClickListener {
            joinGroup(navFrom)
        }
    }

    internal fun refreshJoinButton() {
        // Only blankness is checked here; a text over the max length still counts and is flagged
        // only by its validator.
        val hasUsername = !fullNameEdit.text.isNullOrBlank()
        val hasBio = !bioEdit.text.isNullOrBlank()

        // a name, a bio and an avatar are all required
        val enabled = hasUsername && hasBio && avatarHelper.imageUrl != null
        val color = if (enabled) R.color.white else R.color.white_30
        joinButton.setTextColor(activity.getColorCompat(color))
        joinButton.isEnabled = enabled
    }

    private fun joinGroup(navFrom: String) {
        val flipboard = FlipboardManager.instance
        // Without a flipboard account the tap does nothing, and no progress is shown.
        val account = flipboard.user.getAccount("flipboard") ?: return

        val fullName = fullNameEdit.text?.trim()?.toString()
        val bio = bioEdit.text?.trim()?.toString()
        val avatarUrl = avatarHelper.imageUrl

        val cta = activity.resources.getString(R.string.join_group_progress_text)
        // The button shows progress until the update finishes; on failure, refreshJoinButton
        // recomputes its enabled state and color.
        joinButton.showProgress(cta)

        // start the asynch process
        flipboard.updateAccount(
            name = fullName,
            avatarImage = avatarUrl,
            bio = bio,
            userId = account.userId
        ).observeOnMainThread()
            .bindToActivity(activity)
            .doOnNext {
                // Runs on the main thread because of observeOnMainThread, and receives this view,
                // the account with its key and flag, the trimmed bio and the navigation source.
                CompleteProfileSaveAction(this, account, account.key.orEmpty(), bio.orEmpty(), account.flag, flipboard, navFrom).run()
            }
            .doOnError {
                // re-enable the button
                refreshJoinButton()
            }
            .subscribe(IgnoreResultObserver())
    }
}
