/*
 * Applies an account update result on the UI thread. SUCCEEDED copies the edited fields into the
 * stored flipboard account, dismisses the progress dialog, broadcasts the update, returns it as
 * the result and closes the activity. Any other outcome, including a null message, dismisses the
 * dialog and shows a toast.
 */
package flipboard.activities

import android.app.Activity
import android.content.Intent
import flipboard.app.R.string as Strings
import flipboard.service.FlipboardManager
import flipboard.service.FlipboardManager.UpdateAccountMessage

/**
 * applies the result of an account update to the UI.
 */
internal class UpdateAccountResultRunnable(
    private val owner: UpdateAccountResultListener,
    private val message: UpdateAccountMessage?,
    private val result: Any?
) : Runnable {

    override fun run() {

        if (message != null) {
            when (message) {

                UpdateAccountMessage.SUCCEEDED -> {
                    // make sure FlipboardManager's account data is up to date
                    val account = FlipboardManager.instance.user.getAccount("flipboard")
                    // With no flipboard account stored, the local copy is skipped, but the
                    // broadcast and the finish still happen.
                    if (account != null) {
                        account.setFirstName(owner.firstName)
                        account.setUsername(owner.username)
                        account.getUserService().setDescription(owner.description)
                        account.setProfileImageUrl(owner.profile)
                    }

                    owner.activity.dismissDialogSafely(owner.dialog)

                    // send a broadcast so that other parts of the app know we've updated
                    val intent = Intent("flipboard.app.broadcast.SYNC_USER_UPDATE")
                    intent.putExtra("name", owner.username)
                    intent.putExtra("profile", owner.profile)
                    // Only receivers that hold the given permission get this broadcast.
                    FlipboardManager.instance.appContext.sendBroadcast(intent, "sstream.app.broadcast.SYNC_USER")
                    // The same intent carries the name and profile back as the activity result.
                    owner.activity.setResult(Activity.RESULT_OK, intent)
                    owner.activity.finish()
                    owner.activity.onNavigatedBack()

                    // Returning here keeps the failure path below from also running.
                    return
                }

                else -> {
                }
            }
        }

        val notAvailableMessage = result as? String
        owner.activity.dismissDialogSafely(owner.dialog)
        // Order matters: having no network beats any server text. FAILED_WITH_MESSAGE with a
        // String result shows that string. Everything else shows the generic failure title,
        // including FAILED_WITH_MESSAGE with a null result.
        val errorMessage: String = when {
            !FlipboardManager.instance.networkManager2.isConnected() -> owner.activity.getString(Strings.network_not_available)
            notAvailableMessage == null || message != UpdateAccountMessage.FAILED_WITH_MESSAGE -> owner.activity.getString(Strings.updateaccount_failed_title)
            else -> notAvailableMessage
        }
        owner.activity.getToaster().show(errorMessage)
    }
}
