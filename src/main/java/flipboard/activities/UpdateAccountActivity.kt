/*
 * Screen for editing the signed-in "flipboard" account's name, username, bio, avatar and privacy.
 * onCreate binds views, attaches listener classes and pre-fills fields from that account,
 * finishing and opening a detail screen when the account is missing. The listener classes reach
 * back through companion accessors to run updateAccount and confirmPrivacyChange and to read the
 * length limits. updateUpdateButton gates the submit button on the three field checks, and
 * updateAccount shows a cancelable progress dialog while FlipboardManager.updateAccount runs with
 * a result listener.
 */
package flipboard.activities

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import flipboard.app.R
import app.ui.getColorCompat
import com.rengwuxian.materialedittext.MaterialEditText
import flipboard.gui.AvatarChooser
import flipboard.gui.UsernameEditText
import flipboard.gui.bindActivityView
import flipboard.gui.contextResIntLazy
import flipboard.gui.dialog.FLAlertDialog
import flipboard.gui.dialog.FLProgressDialog
import flipboard.service.FlipboardManager
import flipboard.util.FlipboardUtils

class UpdateAccountActivity : FlipboardActivity() {
    override fun getScreenName() = "account_update"

    /**
     * Delegated view bindings; onCreate first reads them after setContentView.
     */
    private val nameEditText by bindActivityView<MaterialEditText>(R.id.update_account_name_edittext)
    private val usernameEditText by bindActivityView<UsernameEditText>(R.id.update_account_edit_username)
    private val bioEditText by bindActivityView<MaterialEditText>(R.id.update_account_edit_bio)
    private val privateToggleSwitch by bindActivityView<CompoundButton>(R.id.update_account_toggle_private)
    private val changePasswordButton by bindActivityView<TextView>(R.id.update_account_password)
    private val actionBarButton by bindActivityView<TextView>(R.id.update_button)

    /**
     * Assigned only after the account lookup succeeds, so it stays uninitialized on the
     * early-finish paths.
     */
    private lateinit var avatarChooserComponent: AvatarChooser

    /**
     * Length limits come from integer resources and are read by the listener classes through the
     * companion accessors.
     */
    private val userFullNameMaxLength by contextResIntLazy(R.integer.user_full_name_max_length)
    private val userBioMaxLength by contextResIntLazy(R.integer.user_bio_max_length)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // super.onCreate may already have finished the activity; stop before inflating the layout
        // then.
        if (isFinishing) {
            return
        }

        setContentView(R.layout.updateaccount)

        privateToggleSwitch.setOnCheckedChangeListener(AccountToggleListener(this))
        changePasswordButton.setOnClickListener(GenericLauncherClickListener(this))
        actionBarButton.setOnClickListener(ActionClickListener(this))
        findViewById<View>(R.id.update_account_toggle_private_container)
                .setOnClickListener(ToggleClickListener(this))

        val firstAccount = FlipboardManager.instance.user.getAccount("flipboard")
        // A null account means there is nothing to edit, so the activity finishes and opens a
        // detail activity for "flipboard" instead.
        if (firstAccount == null) {
            finish()
            FlipboardUtils.openDetailActivity(null, null, "flipboard", true)
            return
        }

        avatarChooserComponent = AvatarChooser(this, findViewById<ImageView>(R.id.update_account_avatar))

        nameEditText.setText(firstAccount.name)
        nameEditText.addTextChangedListener(AccountTextWatcher(this))
        nameEditText.addValidator(AccountReasonValidator(this, ""))

        usernameEditText.setText(firstAccount.username)
        // Username changes are reported through a state callback rather than a text watcher.
        usernameEditText.setOnStateChanged(UpdateAccountAction(this))

        bioEditText.setText(firstAccount.profile.description)
        bioEditText.addTextChangedListener(UpdateAccountTextWatcher(this))
        bioEditText.addValidator(MaxLengthValidator(this, ""))

        // Set after AccountToggleListener is attached, so the listener may fire here;
        // confirmPrivacyChange then returns early because the value already matches the user's.
        privateToggleSwitch.isChecked = FlipboardManager.instance.user.isPrivate
        findViewById<View>(R.id.update_account_more)
                .setOnClickListener(UpdateAccountHelpClickListener(this))
    }

    private fun confirmPrivacyChange(privateChecked: Boolean) {
        // A dialog appears only when the requested privacy differs from the stored one; for
        // example, checking private for a public user shows the private-account confirmation.
        if (FlipboardManager.instance.user.isPrivate == privateChecked) {
            return
        }
        val titleResId: Int
        val messageResId: Int
        val buttonResId: Int
        // Going private uses its own confirm button text; going public uses a plain OK.
        if (privateChecked) {
            titleResId = R.string.private_account_confirm_alert_title
            messageResId = R.string.private_account_confirm_alert_message
            buttonResId = R.string.private_account_confirm_button
        } else {
            titleResId = R.string.public_account_confirm_alert_title
            messageResId = R.string.public_account_confirm_alert_message
            buttonResId = R.string.ok_button
        }
        val builder = FLAlertDialog.Builder(this)
        builder.setTitle(titleResId)
        builder.setMessage(messageResId)
        // The positive button and the cancel listener both get the chosen resource ids and
        // requested value; the negative button has no listener.
        builder.setPositiveButton(buttonResId, PrivacyCheckedClickListener(this,
                titleResId, messageResId, buttonResId, privateChecked))
        builder.setNegativeButton(R.string.cancel_button, null)
        builder.setOnCancelListener(PrivacyCancelListener(this, titleResId,
                messageResId, buttonResId, privateChecked))
        builder.show()
    }

    private fun updateAccount() {
        if (FlipboardManager.instance.hasCurrentTouch()) {
            return
        }

        // Fields are trimmed before sending, so " Ann " is submitted as "Ann".
        val name = nameEditText.text.toString().trim()
        val bio = bioEditText.text.toString().trim()
        val username = usernameEditText.text.toString().trim()
        val avatar = avatarChooserComponent.imageUrl

        // The dialog is created before the request and handed to the result listener together with
        // the submitted values.
        val progress = FLProgressDialog(this, R.string.updating_account)
        progress.setOnCancelListener(UpdateAccountCancelListener(this))
        showDialogSafely(progress)

        val callback = UpdateAccountResultListener(this, name, username, bio,
                avatar, progress)
        // Argument order here is name, bio, avatar, username, unlike the result listener's name,
        // username, bio, avatar; keep each call matched to its own signature.
        FlipboardManager.instance.updateAccount(name, bio, avatar,
                username, callback)
    }

    // Enables the update button only while all fields are valid
    fun updateUpdateButton() {
        // && stops at the first failure, so when the name fails, the username and bio are not
        // checked on that pass.
        val enabled = nameEditText.validate() && usernameEditText.isValid()
                && bioEditText.validate()
        actionBarButton.isEnabled = enabled
        // A disabled button also turns its text from white to light gray.
        val color = if (enabled) R.color.text_white else R.color.text_lightgray
        actionBarButton.setTextColor(this.getColorCompat(color))
    }

    // Accessors used by the listener classes
    companion object {
        @JvmStatic
        fun privateToggleSwitchOf(self: UpdateAccountActivity): CompoundButton = self.privateToggleSwitch
        @JvmStatic
        fun userBioMaxLengthOf(self: UpdateAccountActivity): Int = self.userBioMaxLength
        @JvmStatic
        fun userFullNameMaxLengthOf(self: UpdateAccountActivity): Int = self.userFullNameMaxLength
        /**
         * Runs the full update, including its early return when a touch is in progress.
         */
        @JvmStatic
        fun updateAccountOf(self: UpdateAccountActivity): Unit = self.updateAccount()
        @JvmStatic
        fun applyPrivateToggle(self: UpdateAccountActivity, checked: Boolean) =
                self.confirmPrivacyChange(checked)
    }
}
