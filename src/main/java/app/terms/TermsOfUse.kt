/*
 * Drives the terms-of-use flow: a relay of TermsState values, loading of the first-launch section
 * config, and a bottom-sheet dialog for logged-in users who have not accepted. The accepted flag
 * is backed by the global shared preferences, so it persists across launches.
 * AcceptTermsClickListener sets it when continue is tapped, while cancelling the dialog finishes
 * the activity. showIfNeeded reads the flag on every call, so once it is set, later calls do
 * nothing.
 */
package app.terms

import android.view.View
import flipboard.app.R.id as IdRes
import flipboard.app.R.layout as LayoutRes
import flipboard.app.R.string as StringRes
import app.ui.booleanPref
import app.util.events.Relay
import flipboard.activities.FlipboardActivity
import flipboard.gui.AppBottomSheetDialog
import flipboard.gui.section.AvatarLoader
import flipboard.model.ConfigFirstLaunch
import flipboard.model.LengthenURLResponse
import flipboard.service.FlipboardManager
import flipboard.service.SharedPrefsProvider
import io.reactivex.subjects.ReplaySubject
import io.reactivex.subjects.Subject

object TermsOfUse {

    /*
    Current State
     */

    private val stateSubject = Relay<TermsState>()
    /**
     * The property cannot be reassigned, and every caller receives the same relay instance.
     */
    val state: Relay<TermsState>
        get() = stateSubject

    /*
    First Launch Data
     */

    fun loadFirstLaunchConfig(): ConfigFirstLaunch? {
        val manager = FlipboardManager.instance
        // Reads the asset-prefixed file first and tries the plain name only when that read returns
        // null; the result is null if neither read gives a config.
        return manager.readJson(
                manager.appContext,
                manager.appContext.getString(StringRes.asset_prefix) + "firstLaunchSections.json",
                ConfigFirstLaunch::class.java
        ) ?: manager.readJson(
                manager.appContext,
                "firstLaunchSections.json",
                ConfigFirstLaunch::class.java
        )
    }

    /*
    Interactions
     */

    @JvmStatic
    fun showIfNeeded(activity: FlipboardActivity, navFrom: String) {
        if (
                !hasAcceptedTermsOfUse &&
                FlipboardManager.instance.user.isLoggedIn
        ) {
            val dialog = AppBottomSheetDialog(activity)
            val contentView = activity.layoutInflater.inflate(
                    LayoutRes.terms_of_use_dialog, null, false
            )

            contentView.findViewById<View>(IdRes.terms_of_use_dialog_continue_button)
                    .setOnClickListener(AcceptTermsClickListener(dialog))
            AvatarLoader.load(
                    contentView.findViewById(IdRes.terms_of_use_dialog_terms),
                    navFrom
            )
            dialog.setContentView(contentView)
            // The dialog is made non-dismissable and ignores outside touches; any cancel that
            // still happens finishes the activity through FinishOnCancelListener.
            dialog.setDismissable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setOnCancelListener(FinishOnCancelListener(contentView, activity))
            dialog.show()
        }
    }

    /*
    Accepted preference
     */

    @JvmField var lengthenUrlSubject: Subject<LengthenURLResponse> = ReplaySubject
            .create<LengthenURLResponse>()
            .toSerialized()

    /**
     * Delegated to booleanPref with no key given and the default of false, so it reads false until
     * acceptance is stored.
     */
    var hasAcceptedTermsOfUse by SharedPrefsProvider.getGlobalSharedPrefs2().booleanPref()
}
