/*
 * Handles first-launch onboarding: it decides which launch dialog to show, throttles service
 * warnings through shared preferences, seeds default sections and builds and submits firstlaunch
 * usage events. The `showLaunchDialogs` method shows at most one dialog per call. It shows the
 * invite dialog first, then the smartlink message. Only when neither applies does it schedule the
 * delayed prompt through `schedulePrompt`. That method reads and sets the shared `scheduled` flag,
 * so the prompt is posted at most once while the flag stays set. The tracking methods share
 * `userTypeEventData` to describe the user, unless skip was pressed.
 */
package flipboard.util

import flipboard.app.R.string as Strings
import app.terms.TermsOfUse
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.model.FirstRunSection
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

object FirstLaunchHelper2 {
    /**
     * Set by the first scheduling call. Nothing in this object resets it, so later calls do
     * nothing until something else clears it.
     */
    internal var scheduled = false
    internal fun schedulePrompt(activity: FlipboardActivity, delay: Long) {
        // the prompt is scheduled only once
        if (scheduled) {
            return
        }
        scheduled = true
        // The CompatibilityCheck runs on the main thread after `delay` milliseconds.
        FlipboardManager.instance.postToMainThreadDelayed(delay, CompatibilityCheck(activity))
    }

    /**
     * Returns true and records the current time under both keys only when both windows have
     * passed. For example, if this service was warned 3 days ago, the result is false and nothing
     * is written.
     */
    internal fun shouldShowWarning(serviceId: String): Boolean {
        val now = System.currentTimeMillis()

        // Only show warning for a given serviceId once per 7 days
        var service2WarnedTime = FlipboardManager.instance.sharedPreferences.getLong("warned_$serviceId", 0L)
        // 7 days is 604,800,000 ms, which still fits in an Int. A stored 0 means never warned.
        if (service2WarnedTime > 0 && now < service2WarnedTime + 1000 * 60 * 60 * 24 * 7) {
            return false
        }

        // Only show warning for any service once per 24h
        val lastWarnedTime = FlipboardManager.instance.sharedPreferences.getLong("warned_last", 0L)
        // 24 h is 86,400,000 ms, and the window is shared across all services through
        // "warned_last".
        if (lastWarnedTime > 0 && now < lastWarnedTime + 1000 * 60 * 60 * 24) {
            return false
        }
        service2WarnedTime = now
        val editor = FlipboardManager.instance.sharedPreferences.edit()
        editor.putLong("warned_last", service2WarnedTime)
        editor.putLong("warned_$serviceId", service2WarnedTime)
        // The write is asynchronous, but the next read through the same preferences already sees
        // the new values.
        editor.apply()
        return true
    }

    /**
     * Returns false when connected. When offline, it shows the no-network dialog and returns true,
     * so a true result means the caller should stop.
     */
    fun checkNetworkAvailable(flipboardActivity: FlipboardActivity): Boolean {
        if (FlipboardManager.instance.networkManager2.isConnected) {
            return false
        }
        val errorDialog = AlertDialogFragment()
        errorDialog.setTitle(Strings.network_not_available)
        errorDialog.setMessage(Strings.audio_error_message_check_internet_connection)
        errorDialog.setPositiveText(Strings.ok_button)
        errorDialog.show(flipboardActivity.supportFragmentManager, "no_network")
        return true
    }

    fun addFirstRunSections() {
        // Returns silently when the config or its section list is missing. An empty list adds
        // nothing.
        val firstLaunchConfig = TermsOfUse.loadFirstLaunchConfig() ?: return
        val sections: List<FirstRunSection> = firstLaunchConfig.TopicPickerDefaultSections ?: return
        val user = FlipboardManager.instance.user
        val max = sections.size
        for ((index, uSection) in sections.withIndex()) {
            val section = Section(uSection, uSection.title)
            // Each section is added at position -2 with source "firstlaunch". The fourth argument
            // is true only for the final section.
            user.addSection(section, -2, true, index == max - 1, "firstlaunch", null)
        }
    }

    fun createCategoryEvent(action: UsageEvent.EventAction): UsageEvent {
        // State 2 marks the method as new_user. State 3 changes nav_from to home_carousel. Any
        // other state uses the user type and "firstlaunch".
        val onboardingState = getOnboardingState()
        val event = UsageEvent.create(action, UsageEvent.EventCategory.firstlaunch)
        event[UsageEvent.CommonEventData.type] = UsageEvent.EventDataType.category_selector
        event[UsageEvent.CommonEventData.method] = if (onboardingState == 2) UsageEvent.MethodEventData.new_user else userTypeEventData
        event[UsageEvent.CommonEventData.nav_from] = if (onboardingState == 3) "home_carousel" else "firstlaunch"
        return event
    }

    /**
     * Gives anonymous_user or existing_user for logged-in users and unknown otherwise. It is read
     * fresh from the current user on each access.
     */
    val userTypeEventData: UsageEvent.MethodEventData
        get() {
            val user = FlipboardManager.instance.user
            return if (user.isLoggedIn()) {
                if (user.isAnonymous()) {
                    UsageEvent.MethodEventData.anonymous_user
                } else {
                    UsageEvent.MethodEventData.existing_user
                }
            } else {
                UsageEvent.MethodEventData.unknown
            }
        }

    fun trackSignInTap(skipPressed: Boolean, navFrom: String, method: LoginManager.SignInMethod) {
        val event = UsageEvent.create(UsageEvent.EventAction.tap_action,
                UsageEvent.EventCategory.firstlaunch)
        // When skip was pressed, nav_from is "continue" and the method is unknown, whatever the
        // caller passed.
        event[UsageEvent.CommonEventData.nav_from] = if (skipPressed) "continue" else navFrom
        event[UsageEvent.CommonEventData.method] = if (skipPressed) UsageEvent.MethodEventData.unknown else userTypeEventData
        event[UsageEvent.CommonEventData.target_id] = method
        event[UsageEvent.CommonEventData.type] = UsageEvent.EventDataType.connect
        event.submit()
    }

    fun trackPageEnter(skipPressed: Boolean, page: String, navFrom: String) {
        val event = UsageEvent.create(UsageEvent.EventAction.enter,
                UsageEvent.EventCategory.firstlaunch)
        // The same skip override as a sign-in tap. The visited page goes into the url field.
        event[UsageEvent.CommonEventData.nav_from] = if (skipPressed) "continue" else navFrom
        event[UsageEvent.CommonEventData.method] = if (skipPressed) UsageEvent.MethodEventData.unknown else userTypeEventData
        event[UsageEvent.CommonEventData.type] = UsageEvent.EventDataType.connect
        event[UsageEvent.CommonEventData.url] = page
        event.submit(true)
    }

    fun trackSignInExit(skipPressed: Boolean, page: String, navFrom: String, method: LoginManager.SignInMethod?, existingUser: Boolean,
                        credential: LoginManager.UserCredential?, success: Int) {
        val event = UsageEvent.create(UsageEvent.EventAction.exit,
                UsageEvent.EventCategory.firstlaunch)
        event[UsageEvent.CommonEventData.nav_from] = if (skipPressed) "continue" else navFrom
        // A success of 0 keeps the skip or user-type logic. Any nonzero value, for example 1,
        // reports existing_user or new_user from `existingUser`.
        event[UsageEvent.CommonEventData.method] = if (success == 0) if (skipPressed) UsageEvent.MethodEventData.unknown else userTypeEventData else if (existingUser) UsageEvent.MethodEventData.existing_user else UsageEvent.MethodEventData.new_user
        event[UsageEvent.CommonEventData.target_id] = method
        event[UsageEvent.CommonEventData.type] = UsageEvent.EventDataType.connect
        event[UsageEvent.CommonEventData.success] = success
        // Smart Lock details are added only for a successful sign-in, and they tell a saved
        // credential apart from a sign-in hint.
        if (success == 1 && credential != null && credential.isSmartLock) {
            event[UsageEvent.CommonEventData.partner_id] = "smartlock"
            event[UsageEvent.CommonEventData.item_type] = if (credential.isSavedCredential) "saved_credential" else "sign_in_hint"
        }
        event[UsageEvent.CommonEventData.url] = page
        event.submit()
        // The Adjust event fires only for a successful sign-in by a new user.
        if (!existingUser && success == 1) {
            Adjust.trackEvent(AdjustEvent("g46zry"))
        }
    }

    @JvmStatic
    fun showLaunchDialogs(flipboardActivity: FlipboardActivity) {
        val intent = flipboardActivity.intent
        if (intent.getBooleanExtra("extra_show_invite_dialog", false)) {
            // The extra is removed so that the invite dialog is not shown again for the same
            // intent.
            intent.removeExtra("extra_show_invite_dialog")
            val errorDialog = AlertDialogFragment()
            errorDialog.setTitle(Strings.first_launch_required_title)
            errorDialog.setMessage(Strings.first_launch_required_message)
            errorDialog.setPositiveText(Strings.ok_button)
            errorDialog.setCanceledOnTouchOutside(false)
            errorDialog.setDialogListener(DelayedDialogDismissListener(flipboardActivity))
            errorDialog.show(flipboardActivity.supportFragmentManager, "account_required")
        } else if (FlipboardManager.instance.sharedPreferences.getBoolean("show_firstlaunch_smartlink_message", false)) {
            val editor = FlipboardManager.instance.sharedPreferences.edit()
            // The flag is cleared before the dialog shows, so the smartlink message appears once.
            editor.remove("show_firstlaunch_smartlink_message")
            editor.apply()
            val errorDialog = AlertDialogFragment()
            errorDialog.setTitle(Strings.first_launch_get_started_button)
            errorDialog.setMessage(Strings.first_launch_after_smartlink_message)
            errorDialog.setPositiveText(Strings.ok_button)
            errorDialog.setCanceledOnTouchOutside(false)
            errorDialog.setDialogListener(DialogDismissListener(flipboardActivity))
            errorDialog.show(flipboardActivity.supportFragmentManager, "smartlink_message")
        } else {
            // Reached only when neither dialog was shown. It waits 1500 ms and is still subject to
            // the once-only flag.
            schedulePrompt(flipboardActivity, 1500L)
        }
    }
}
