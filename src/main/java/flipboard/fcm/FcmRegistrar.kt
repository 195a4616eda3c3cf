/*
 * Keeps the device's push token registered with the Flipboard server and routes incoming push
 * data. Token changes, logins and user switches all funnel into registerWithFlap. That call does
 * nothing when the token is null, when the persisted fcmRegisteredWithFlap flag is set, or while a
 * request is in flight. The flag is cleared on each new token or user switch so the next call
 * sends again. In Briefing with an anonymous user, tokens, switches and messages go to the events
 * relay instead.
 */
package flipboard.fcm

import android.content.Context
import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import app.json.GsonHelper
import app.util.booleanPref
import app.util.events.LogErrorObserver
import app.util.events.Relay
import flipboard.model.NotificationMessage
import flipboard.notifications.NotificationDispatcher
import flipboard.service.Account2
import flipboard.service.FlipboardManager
import flipboard.service.SharedPrefsProvider
import flipboard.util.ExternalPushHandler
import flipboard.util.FlipLogger
import flipboard.util.HomeShortcutManager
import io.reactivex.schedulers.Schedulers

object FcmRegistrar {
    /**
     * Persisted in the global shared preferences, so a completed registration survives restarts;
     * RegisterSuccessAction sets it to true.
     */
    internal var fcmRegisteredWithFlap: Boolean by SharedPrefsProvider.getGlobalSharedPrefs2().booleanPref()

    internal val log = FlipLogger.getLogger("fcm")
    private var suppressed  = false
    private val events = Relay<FcmEvent>()

    /**
     * Set just before the register request starts and cleared in doFinally, so overlapping calls
     * send no second request.
     */
    private var registering = false

    /**
     * Only logged-in users are unregistered, using their uid and the current token; failures are
     * only logged.
     */
    private fun unregister(user: Account2) {
        if (user.isLoggedIn) {
            FlipboardManager.instance.flapClient.client.unregisterNotificationToken(user.uid, token)
                    .subscribeOn(Schedulers.io())
                    .doOnComplete(UnregisterSuccessAction(user))
                    .doOnError(UnregisterErrorHandler)
                    .subscribe(LogErrorObserver())
        }
    }

    fun onNewToken() {
        if (log.isEnabled) {
            // Logs under the bare tag for the MAIN logger and under "tag: name" otherwise; the
            // same pattern repeats below.
            Log.d(if (log === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + log.name,
                    "Got a new token: $token, user anonymous: ${FlipboardManager.instance.user.isAnonymous}")
        }
        // Cleared first so that registerWithFlap does not treat the new token as already
        // registered.
        fcmRegisteredWithFlap = false
        if (FcmRegistrar.canShowNotifications(FlipboardManager.instance.user)) {
            if (log.isEnabled) {
                Log.d(if (log === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + log.name,
                        "Sending token to Briefing")
            }
            events.accept(TokenChanged(token))
        } else {
            if (log.isEnabled) {
                Log.d(if (log === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + log.name,
                        "Sending token to Flipboard")
            }
            FcmRegistrar.registerWithFlap(FlipboardManager.instance.user)
        }
        ExternalPushHandler.onNewToken(FlipboardManager.instance.appContext,
                FirebaseInstanceId.getInstance().token)
    }

    @JvmStatic
    fun refreshRegistration() = registerWithFlap(FlipboardManager.instance.user)

    @JvmStatic
    val token: String?
        get() = FirebaseInstanceId.getInstance().token

    /**
     * True only in Briefing with an anonymous user; this picks the events relay over server
     * registration.
     */
    private fun canShowNotifications(user: Account2): Boolean =
            FlipboardManager.instance.isInBriefing && user.isAnonymous

    fun onUserLoggedIn(user: Account2) = registerWithFlap(user)

    fun onUserSwitched(current: Account2, previous: Account2?) {
        // The previous account, if any, is unregistered before the flag is reset.
        previous?.let(FcmRegistrar::unregister)
        fcmRegisteredWithFlap = false
        events.accept(UserSwitched(current, previous, token))
        // Registration of current is skipped when the manager's user can show notifications.
        if (!FcmRegistrar.canShowNotifications(FlipboardManager.instance.user)) {
            FcmRegistrar.registerWithFlap(current)
        }
    }

    /**
     * True when the app is not in Briefing or Flipboard is not installed; registerWithFlap only
     * sends while this holds.
     */
    private fun shouldSuppressNotifications() = !FlipboardManager.instance.isInBriefing ||
            !HomeShortcutManager.isFlipboardInstalled(FlipboardManager.instance.appContext)

    fun handleMessage(context: Context, data: Map<String, String>) {
        // If the external handler consumes the message, nothing else runs.
        if (ExternalPushHandler.handleMessage(context, data)) { return }
        if (canShowNotifications(FlipboardManager.instance.user)) {
            events.accept(NotificationReceived(context, data))
        } else if (FcmRegistrar.shouldSuppressNotifications() && !suppressed) {
            NotificationDispatcher.handleMessage(context, parseNotification(data))
        }
    }

    private fun parseNotification(map: Map<String, String>): NotificationMessage {
        return NotificationMessage().apply {
            uid = map["uid"]
            title = map["title"]
            alert = map["alert"]
            actionURL = map["actionURL"]
            ignoreUid = map["ignoreUid"]
            smallImage = map["smallImage"]
            largeImage = map["largeImage"]
            try {
                // A non-numeric value such as "abc" is logged and leaves dateSent unset; expireAt
                // below works the same way.
                map["dateSent"]?.let { dateSent = it.toLong() }
            } catch (e: NumberFormatException) {
                FlipLogger.MAIN.error(e)
            }
            usage_event_type = map["usage_event_type"]
            flab_cell_id = map["flab_cell_id"]
            flab_experiment_id = map["flab_experiment_id"]

            try {
                map["expireAt"]?.let { expireAt = it.toLong() }
            } catch (e: NumberFormatException) {
                FlipLogger.MAIN.error(e)
            }

            // If the JSON yields null, group keeps its previous value.
            map["group"]?.let { json ->
                GsonHelper.fromJson(json, NotificationMessage.Group::class.java)
                        ?.let { g -> group = g }
            }
        }
    }

    @Synchronized
    private fun registerWithFlap(user: Account2) {
        // Read once so that the null check and the request use the same token, since the getter
        // asks Firebase each time.
        val token = token
        if (token == null) {
            log.error("FCM token is null when trying to register")
            return
        }
        if (log.isEnabled) {
            Log.d(if (log === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + log.name,
                    "Trying to register with flap, already registered: $fcmRegisteredWithFlap, already registering something else: $registering")
        }
        if (!fcmRegisteredWithFlap && !registering) {
            if (log.isEnabled) {
                Log.d(if (log === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + log.name,
                        "User logged in: ${user.isLoggedIn}, can show ${FcmRegistrar.shouldSuppressNotifications()}")
            }

            // Example: a logged-in user outside Briefing passes all three checks; in Briefing with
            // Flipboard installed, the suppression check fails and nothing is sent.
            if (user.isLoggedIn && FcmRegistrar.shouldSuppressNotifications() && !FcmRegistrar.canShowNotifications(user)) {
                registering = true
                if (log.isEnabled) {
                    Log.d(if (log === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + log.name,
                            "Actually starting to register with flap")
                }
                FlipboardManager.instance.flapClient.client.registerNotificationToken(token)
                        .subscribeOn(Schedulers.io())
                        .compose(FlipboardManager.instance.taskTracker.track("register fcm token"))
                        .doOnComplete(RegisterSuccessAction)
                        .doOnError(RegisterErrorHandler)
                        .doFinally { registering = false }
                        .subscribe(LogErrorObserver())
            }
        }
    }
}
