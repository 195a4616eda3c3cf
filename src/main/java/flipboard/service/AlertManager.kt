/*
 * Builds and shows the app's alert dialogs (relogin, limited access for subscription services, app
 * update, public profile and email confirmation) and decides at launch whether an update alert or
 * a rating prompt is due. The entry points read state from the FlipboardManager singleton and
 * ConfigStore and pick string resources. They hand the dialog a listener or action object that
 * handles the user's answer. The launch check keeps its counters and timestamps in the manager's
 * SharedPreferences. The update alert and the rating prompt share the rate_time key, so showing an
 * update alert also restarts the rating prompt's wait.
 */
package flipboard.service

import android.app.Activity
import android.content.SharedPreferences
import flipboard.app.R.string as Strings
import app.ui.StringFormatter
import flipboard.activities.FlipboardActivity
import flipboard.gui.ActionDialog
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.gui.dialog.DialogFragmentListener
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.FlipboardUtils
import flipboard.util.HappyUserTracker

/**
 * Shows update, relogin, limited access, public profile and email alerts.
 */
object AlertManager {
    /** This object, for callers that reach it through an instance. */
    @JvmField
    val instance: AlertManager = this

    /**
     * Relogin is required.
     */
    fun showReloginAlert(serviceId: String?) {
        val manager = FlipboardManager.instance
        manager.logger.info("relogin %s, isReloggingIn=%s", serviceId, manager.isReloggingIn)

        // Does nothing when serviceId is null or a relogin is already under way, so repeated
        // session-expiry reports produce at most one dialog while the flag holds.
        if (serviceId != null && !manager.isReloggingIn) {
            with (manager) {
                val service = getConfigService(serviceId)

                // The flag is raised before the activity check. So even when no started activity
                // can show the dialog, later calls do nothing until isReloggingIn becomes false
                // again.
                isReloggingIn = true

                // The cast accepts null but throws ClassCastException if the current activity is
                // not a FlipboardActivity.
                val activity = currentActivity as FlipboardActivity?
                if (activity != null && activity.isStarted) {
                    val dialog = AlertDialogFragment().apply {
                        setTitle(StringFormatter.format(appContext.getString(Strings.session_expired_title_format),
                                service.name))
                        setMessage(StringFormatter.format(
                                appContext.getString(Strings.session_expired_message_format), service.name))
                        setNegativeText(Strings.cancel_button)
                        setPositiveText(Strings.ok_button)
                        setDialogListener(ReloginDialogListener(manager, service, activity, serviceId))
                    }

                    dialog.show(activity.supportFragmentManager, "relogin")
                }
            }
        }
    }
    
    /**
     * Returns 0 for any service other than nytimes and ft, and tryShowLimitedAccessAlert treats 0
     * as no alert. For ft the flag picks the title: true gives upgrade_alert_title, false gives
     * ft_login_standard_user_limited_access_alert_title.
     */
    private fun getUpgradeTitle(serviceId: String, isExpired: Boolean): Int {
        return when (serviceId) {
            "nytimes" -> Strings.upgrade_alert_title
            "ft" -> if (isExpired) Strings.upgrade_alert_title else Strings.ft_login_standard_user_limited_access_alert_title
            else -> 0
        }
    }

    /**
     * Same 0 fallback as the other lookups; for nytimes this returns the same message as
     * getFreeUserMessage.
     */
    private fun getSubscriptionMessage(serviceId: String): Int {
        return when (serviceId) {
            "nytimes" -> Strings.nyt_limited_access_alert_message
            "ft" -> Strings.ft_login_standard_user_limited_access_alert_message
            else -> 0
        }
    }

    /**
     * Used for accounts that are not free and for users with no account; only ft gets a different
     * message here than from getSubscriptionMessage.
     */
    private fun getFreeUserMessage(serviceId: String): Int {
        return when (serviceId) {
            "nytimes" -> Strings.nyt_limited_access_alert_message
            "ft" -> Strings.ft_login_free_user_limited_access_alert_message
            else -> 0
        }
    }

    /**
     * For ft this returns the same upgrade_alert_title that getUpgradeTitle gives in its expired
     * case.
     */
    private fun getSubscriptionTitle(serviceId: String): Int {
        return when (serviceId) {
            "nytimes" -> Strings.subscription_required_alert_title
            "ft" -> Strings.upgrade_alert_title
            else -> 0
        }
    }

    /**
     * Tries to show an alert based on the user's subscription status for the specified service.
     *
     * @param activity the current activity
     * @param service the service
     * @param hadFlippedContent selects the upgrade alert for expired accounts
     * @param response callback set on the dialog
     * @return true if the alert was shown
     */
    @JvmStatic
    fun tryShowLimitedAccessAlert(activity: FlipboardActivity, service: String,
                                  hadFlippedContent: Boolean, response: DialogFragmentListener): Boolean {
        FlipboardUtils.assertUiThread("FlipboardManager:tryShowLimitedAccessAlertForService")
        var titleRes = 0
        var messageRes = 0
        val s = FlipboardManager.instance.getConfigService(service)
        // Only services that came from the server config and are marked as subscription services
        // can produce an alert; anything else leaves both ids at 0, so the method returns false.
        if (s != null && s.fromServer && s.isSubscriptionService) {
            val account = FlipboardManager.instance.user.getAccount(service)
            if (account != null) {
                // Example for ft: a non-free account gets upgrade_alert_title with the free-user
                // message. A free, unexpired account with hadFlippedContent false gets the
                // standard-user title and message. A free, expired account without flipped content
                // gets no alert.
                if (!account.isFreeUser) {
                    titleRes = getSubscriptionTitle(service)
                    messageRes = getFreeUserMessage(service)
                } else if (!account.isExpired() || hadFlippedContent) {
                    titleRes = getUpgradeTitle(service, hadFlippedContent)
                    messageRes = getSubscriptionMessage(service)
                }
            } else {
                titleRes = getSubscriptionTitle(service)
                messageRes = getFreeUserMessage(service)
            }
        }

        // Both ids must be set and the activity resumed; otherwise nothing is shown and the
        // caller's listener is never attached.
        if (titleRes > 0 && messageRes > 0 && activity.isResumed) {
            val dialog = activity.createOkDialog(titleRes, messageRes)
            dialog.setDialogListener(response)
            dialog.show(activity.supportFragmentManager, "limited_access")
            return true
        }
        return false
    }

    /**
     * Parses appVersion3 with the same parser used for the config's latest and minimum versions,
     * so the numbers compare directly.
     */
    private fun getCurrentVersionCode(): Long {
        return FlipboardManager.instance.parseVersionNumber(FlipboardManager.instance.appVersion3)

    }

    /**
     * A missing latest-version string counts as not newer, and the test is strictly greater, so an
     * equal version shows no alert.
     */
    private fun isLatestVersionNewer(currentVersion: Long): Boolean {
        val latestVersionStr = ConfigStore.getConfig().appLatestVersion
        return latestVersionStr != null && FlipboardManager.instance.parseVersionNumber(latestVersionStr) > currentVersion
    }

    /**
     * Same rule for the minimum version; when this is true, showUpdateAlert treats the alert as
     * forced.
     */
    private fun isMinimumVersionNewer(currentVersion: Long): Boolean {
        val minimumVersionStr = ConfigStore.getConfig().appMinimumVersion
        return minimumVersionStr != null && FlipboardManager.instance.parseVersionNumber(minimumVersionStr) > currentVersion
    }

    /**
     * Checks at launch whether the update alert should be shown and whether the rating prompt
     * should be marked as pending.
     */
    fun checkPromptsOnLaunch(activity: Activity) {
        val countLaunch = FlipboardManager.instance.launchCount
        val config = ConfigStore.getConfig()
        val now = System.currentTimeMillis()
        val sp = FlipboardManager.instance.sharedPreferences
        var shouldRate = false
        val rateTime = sp.getLong("rate_time", 0)

        // start with update alert
        val numUpdateAlertsShown = sp.getInt("update_alert_count", 0)
        // A maxUpdateAlerts of 0 or below means no cap; with a cap of 3, the alert stops once
        // update_alert_count reaches 3.
        val maxUpdateAlertsNotReached = config.maxUpdateAlerts <= 0 || numUpdateAlertsShown < config.maxUpdateAlerts
        val currentVersion = getCurrentVersionCode()
        // 86400 * 1000 ms is one day, so the update alert waits at least 24 hours after rate_time,
        // which the rating logic also sets on its first run.
        if (maxUpdateAlertsNotReached && rateTime < now - 86400 * 1000 && countLaunch > config.minLaunchesToDisplayUpdate) {
            if (isLatestVersionNewer(currentVersion) || isMinimumVersionNewer(currentVersion)) {
                // Writing rate_time here restarts both the one-day wait and the rating prompt's
                // minimum-time windows. The local rateTime keeps the earlier value, so the rating
                // checks in this same call do not see the write.
                sp.edit()
                        .putLong("rate_time", now)
                        .putInt("update_alert_count", numUpdateAlertsShown + 1)
                        .apply()
                showUpdateAlert(activity)
            }
        }

        val isUserFeelingHappy = HappyUserTracker.shouldShowHappyPrompt()
        if (config.appRatingURL != null) {
            val rateState = sp.getString("rate_state", null)
            val rateLaunch = sp.getInt("rate_launch", 0)
            // && binds tighter than ||, so an account token alone counts as rated, whatever
            // rate_state holds.
            val hasRated = rateState != null && (rateState == "no" || rateState == "yes")
                    || FlipboardManager.instance.user.accountToken != null

            // hasExceededRateMeShows only reads rate_me_shown_count; nothing in this method
            // increments it.
            if (!hasRated && !hasExceededRateMeShows(sp)) {
                // A rate_time of 0 means no time has been stored yet, so this launch only records
                // the baseline and never prompts. If the update alert stored rate_time first, this
                // branch is skipped and rate_launch keeps its default of 0.
                if (rateTime == 0L) {
                    // FIRST TIME

                    sp.edit()
                            .putInt("rate_launch", countLaunch)
                            .putLong("rate_time", now)
                            .apply()
                } else {
                    // Config times are in seconds, hence * 1000L, and any check can veto. For
                    // example, with rate_launch 10 and minLaunchesToDisplayRateMe 5, launches 10
                    // to 14 are rejected and launch 15 passes that check.
                    shouldRate = if (rateState != null && rateState == "later" &&
                            now < rateTime + config.minTimeToDisplayRateMeAfterRateLater * 1000L) {
                        // RATE LATER - LIMIT SHOW DUE TO MIN TIME
                        false
                    } else if (now < rateTime + config.minTimeToDisplayRateMe * 1000L) {
                        // LIMIT SHOW DUE TO MIN TIME
                        false
                    } else if (countLaunch < rateLaunch + config.minLaunchesToDisplayRateMe) {
                        // LIMIT SHOW DUE TO MIN LAUNCHES
                        false
                    } else if (!isUserFeelingHappy) {
                        // USER IS NOT FEELING HAPPY
                        false
                    } else {
                        true
                    }
                }
            }
            // end rating decision
        }

        // A positive decision only marks the happy-user prompt as pending; this method shows
        // nothing.
        if (shouldRate) {
            HappyUserTracker.setPending(true)
        }
    }

    /**
     * The usage event starts with success 0 and goes to UpdateAlertResponse along with the current
     * version code. The dialog gets no title, only the update message.
     */
    fun showUpdateAlert(activity: Activity) {
        val dialog = AlertDialogFragment()
        val currentVersion = getCurrentVersionCode()
        val event = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert).apply {
            set(UsageEvent.CommonEventData.type, "update_app")
            set(UsageEvent.CommonEventData.success, 0)
        }
        dialog.setDialogListener(UpdateAlertResponse(event, currentVersion, activity))
        dialog.setPositiveText(Strings.update_button)
        // A forced upgrade can't be cancelled
        if (isMinimumVersionNewer(currentVersion)) {
            // Records the forced style in the event; only the update button is added in this case.
            event.set(UsageEvent.CommonEventData.display_style, "forced")
        } else {
            dialog.setNegativeText(Strings.cancel_button)
        }
        dialog.setMessage(Strings.cn_upgrade_hidden_version_alert_message)
        // Any Activity is accepted, but this cast throws ClassCastException unless it is a
        // FlipboardActivity.
        dialog.show((activity as FlipboardActivity).supportFragmentManager, "upgrade")
    }

    fun showMakeProfilePublicAlert(activity: FlipboardActivity, forReason: String) {
        AlertDialogFragment().apply {
            // Unknown reasons fall back to the post title, while the message is the comment
            // message for every reason.
            setTitle(when (forReason) {
                "flip" -> Strings.public_profile_to_flip_title
                "comment" -> Strings.public_profile_to_comment_title
                else -> Strings.public_profile_to_post_title
            })
            setMessage(Strings.public_profile_to_comment_message)
            setPositiveText(Strings.public_profile_to_comment_make_public)
            setNegativeText(Strings.not_now_button)
            // Inside apply, this is the dialog fragment itself, which the listener keeps.
            setDialogListener(PublicProfilePromptListener(this))
            showIfActive(activity, "make_profile_public")
        }
    }

    fun showConfirmEmailAlert(activity: FlipboardActivity, sectionId: String?, displayName: String?,
                              emailAddress: String?, forReason: String, navFrom: String) {
        // isNullOrEmpty smart-casts emailAddress to String in the else branch, which the confirm
        // actions require. An empty string takes the require-email path, just like null.
        if (emailAddress.isNullOrEmpty()) {
            AlertDialogFragment().apply {
                setMessage(when (forReason) {
                    "flip" -> Strings.require_email_address_to_flip
                    "comment" -> Strings.require_email_address_to_comment
                    else -> Strings.require_email_address_to_post
                })
                setPositiveText(Strings.settings_contact_support)
                setNegativeText(Strings.not_now_button)
                setDialogListener(RequireEmailDialogListener(forReason, activity))
                showIfActive(activity, "require_email")
                // The display event is submitted right after the showIfActive call, within the
                // same apply block.
                UsageEvent.create(UsageEvent.EventAction.display,
                        UsageEvent.EventCategory.general).apply {
                    set(UsageEvent.CommonEventData.type, "require_email")
                    set(UsageEvent.CommonEventData.section_id, sectionId)
                    set(UsageEvent.CommonEventData.nav_from, navFrom)
                    submit()
                }
            }
        } else {
            // The message resource is formatted with the email address first and the display name
            // second; displayName is passed as is, even when null.
            activity.getString(Strings.confirm_email_header_title).let { title ->
                ActionDialog.create(activity, title, activity.getString(when (forReason) {
                    "flip" -> Strings.confirm_email_to_flip_message
                    "comment" -> Strings.confirm_email_to_comment_message
                    else -> Strings.confirm_email_to_post_message
                }, emailAddress, displayName)).apply {
                    // Resend runs ConfirmEmailSendAction, which calls updateEmail and logs a
                    // tap_send click; Not now runs ConfirmEmailDismissAction, which only logs a
                    // click.
                    setPrimaryAction(Strings.verify_email_resend_email_button, ConfirmEmailSendAction(emailAddress, activity, sectionId, navFrom))
                    setSecondaryAction(Strings.not_now_button, ConfirmEmailDismissAction(emailAddress, activity, sectionId, navFrom))
                    show()
                }
                UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.general).apply {
                    set(UsageEvent.CommonEventData.type, "confirm_email")
                    set(UsageEvent.CommonEventData.section_id, sectionId)
                    set(UsageEvent.CommonEventData.nav_from, navFrom)
                    submit()
                }
            }
        }
    }

    /**
     * Compares the stored show count with the config cap. Because an unset count reads as 0, a cap
     * of 0 is always met and turns rating prompts off, unlike maxUpdateAlerts, where 0 means no
     * cap.
     */
    fun hasExceededRateMeShows(sharedPrefs: SharedPreferences): Boolean
        = sharedPrefs.getInt("rate_me_shown_count", 0) >=
            ConfigStore.getConfig().maxTimesToDisplayRateMe
}
