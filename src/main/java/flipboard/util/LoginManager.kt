package flipboard.util

import android.os.Bundle
import app.util.events.EventObserver
import app.util.subscribeOnIo
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import flipboard.model.UserInfo
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.Observable

/**
 * This runs sign-in, sign-up and account-connect requests and reports outcomes through
 * LoginResultListener.
 */
object LoginManager {
    interface LoginResultListener {
        fun onSuccess(method: SignInMethod, loggedIn: Boolean, userCredential: LoginManager.UserCredential)
        fun onError(errorMessage: String)
    }

    /**
     * smartLock and savedCredential feed the smart_lock_usage_type that trackSignIn sends.
     */
    class UserCredential(val email: String, val smartLockId: String?, val password: String, val from: String?, smartLock: Boolean, savedCredential: Boolean) {
        private val hasSmartLock: Boolean

        /**
         * Returns true if credential was saved from Smart Lock for Passwords.
         */
        private val savedCredential: Boolean

        init {
            this.hasSmartLock = smartLock
            this.savedCredential = savedCredential
        }

        fun isSmartLock(): Boolean {
            return hasSmartLock
        }

        fun isSavedCredential(): Boolean {
            return savedCredential
        }
    }

    enum class SignInMethod {
        flipboard, facebook, google, samsung, twitter
    }

    /**
     * "googleplus" maps to google. Any other id, including "flipboard", throws
     * IllegalArgumentException.
     */
    fun signInMethodFor(serviceIdentifier: String): LoginManager.SignInMethod {
        return when (serviceIdentifier) {
            "samsung" -> LoginManager.SignInMethod.samsung
            "facebook" -> LoginManager.SignInMethod.facebook
            "twitter" -> LoginManager.SignInMethod.twitter
            "googleplus" -> LoginManager.SignInMethod.google
            else -> throw IllegalArgumentException("Service '$serviceIdentifier' is not supported!")
        }
    }

    fun signInWithSsoToken(serviceIdentifier: String, token: String, magazineName: String?, from: String?, loggedIn: Boolean, resultListener: LoginManager.LoginResultListener) {
        // The method is resolved before the blank check, so an unsupported service throws even
        // when the token is empty.
        val signInMethod = signInMethodFor(serviceIdentifier)
        // A blank token never reaches the server; it is reported as an empty_token failure
        // instead.
        if (token.isBlank()) {
            handleSsoFailure(resultListener, signInMethod, null, UsageEvent.EventDataType.empty_token.name, loggedIn)
        } else {

            val createObservable = if (loggedIn)
                FlipboardManager.instance.flapClient2.api.loginWithSsoToken(serviceIdentifier, token, magazineName, from)
            else
                FlipboardManager.instance.flapClient2.api.connectWithSsoToken(serviceIdentifier, token, magazineName, from)
            syncUserState(createObservable)
                    .subscribeOnIo()
                    .doOnNext(LoginResponseConsumer(resultListener, signInMethod, loggedIn))
                    .doOnError(LoginErrorHandler(resultListener, signInMethod, loggedIn))
                    .subscribe(EventObserver())
        }
    }

    fun connectAccount(usernameOrEmail: String, password: String, section: String?, smartLockIdToken: String?, resultListener: LoginResultListener) {
        val from = if (FlipboardManager.instance.isInBriefing) "briefing_plus" else "flipboard"
        // subscribeOnIo and the callbacks are attached before syncUserState. In briefing mode the
        // flatMap subscribes this whole chain only after the upsync emits.
        val createObservable = FlipboardManager.instance.flapClient2.api
                .connect(usernameOrEmail, section, password, null, from, smartLockIdToken).subscribeOnIo()
                .doOnNext(LoginSuccessConsumer(resultListener, usernameOrEmail, section, password, smartLockIdToken))
                .doOnError(LoginErrorConsumer(resultListener))

        syncUserState(createObservable).subscribe(EventObserver())
    }

    /**
     * Outside briefing mode the request is returned unchanged. In briefing mode, pending user
     * state is uploaded first.
     */
    private fun syncUserState(createObservable: Observable<UserInfo>): Observable<UserInfo> {
        var initialObservable = createObservable
        if (FlipboardManager.instance.isInBriefing) {
            val user = FlipboardManager.instance.user
            user.addStateChanger(MarkDirtyStateChanger(user))
            // The pending state is detached from the user before it is handed to
            // syncToServerEvents.
            val pendingState = user.userState
            user.userState = null
            val startSyncUpsync = user.syncToServerEvents(pendingState)
            // UpsyncErrorHandler only observes the error. The error still propagates, and the
            // request is not made.
            val toFailureFlatmap = startSyncUpsync.doOnError(UpsyncErrorHandler)
            // createObservable is subscribed once for each upsync emission. If the upsync
            // completes without emitting, no request is made.
            val airplaneFlatmap = toFailureFlatmap.flatMap(CreateObservableFunction(createObservable))
            initialObservable = airplaneFlatmap
        }
        return initialObservable
    }

    fun signInWithPassword(usernameOrEmail: String, password: String, from: String?, loggedIn: Boolean, resultListener: LoginResultListener) {
        // smartLock is true whenever from is non-null, and savedCredential is always false here.
        val userCredential = UserCredential(usernameOrEmail, null, password, from, from != null, false)
        signInWithCredential(userCredential, loggedIn, resultListener)
    }

    fun signInWithCredential(userCredential: LoginManager.UserCredential, loggedIn: Boolean, resultListener: LoginResultListener) {
        // The flag is sent as true or left out as null, never as false.
        val obs = FlipboardManager.instance.flapClient2.api.login(userCredential.email, userCredential.password, if (loggedIn) true else null)
        obs.subscribeOnIo()
                .doOnNext(LoginResultConsumer(resultListener, userCredential))
                .doOnError(LoginErrorConsumer2(resultListener))
                .subscribe(EventObserver())
    }

    private fun trackSignIn(listener: LoginResultListener, method: SignInMethod, loggedIn: Boolean, userCredential: UserCredential?) {
        // Send analytics for sign-in
        // Users either 'logged_in' (log in) or 'created_account' (sign up)

        val eventType = if (loggedIn) "logged_in" else "created_account"
        val bundle = Bundle()
        bundle.putString("method", method.name)
        // A null credential, or one that is not from smart lock, leaves out smart_lock_usage_type.
        if (userCredential != null && userCredential.isSmartLock()) {
            val usageType = if (userCredential.isSavedCredential()) "saved_credential" else "sign_in_hint"
            bundle.putString("smart_lock_usage_type", usageType)
        }

        FlipboardManager.instance.firebaseAnalytics2.logEvent(eventType, bundle)

        // Run the callback when FlipboardManager is ready
        FlipboardManager.instance.runWhenReady(SignInAction(listener, method, loggedIn, userCredential))
    }

    /**
     * The failure is tracked immediately, but the listener is notified only once FlipboardManager
     * is ready.
     */
    private fun handleSsoFailure(listener: LoginResultListener, method: SignInMethod, section: String?, errorMessage: String?, loggedIn: Boolean) {
        trackSignInError(errorMessage, method, loggedIn)
        FlipboardManager.instance.runWhenReady(LoginCallbackAction(listener, section))
    }

    fun completeOnboarding(skipped: Boolean, navFrom: String) {
        val manager = FlipboardManager.instance
        // When not skipped, briefing mode records activation (state 3) and other modes set state
        // 2. First-run sections are added in both cases. The reset and cleanup below run either
        // way.
        if (!skipped) {
            if (manager.isInBriefing) {
                trackActivation(navFrom)
            } else {
                OnboardingHelper.setOnboardingState(2)
            }

            FirstLaunchHelper2.addFirstRunSections()
        }

        manager.reset()
        manager.setPendingSignIn(false)
        manager.preferences.edit().remove("key_playstore_flipit_redirect").apply()
    }

    @JvmStatic
    fun trackActivation(navFrom: String) {
        // Activation goes to usage events, Firebase and Adjust, and the onboarding state becomes
        // 3.
        UsageEvent.create(UsageEvent.EventAction.activated, UsageEvent.EventCategory.firstlaunch)
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .submit()
        OnboardingHelper.setOnboardingState(3)

        val activateBundle = Bundle()
        activateBundle.putString("source", navFrom)
        FlipboardManager.instance.firebaseAnalytics2.logEvent("activated", activateBundle)

        // tracking "activated" event with Adjust
        Adjust.trackEvent(AdjustEvent("ADJUST_ACTIVATED_EVENT_TOKEN"))
    }

    // Returns true if there is a pending account
    @JvmStatic
    fun hasPendingAccount(): Boolean {
        val user = FlipboardManager.instance.user
        // This is true if a sign-in is pending or the pending-account-details preference is set.
        // The preference defaults to false when absent.
        return user.isPendingSignIn || FlipboardManager.instance.preferences.getBoolean("pref_pending_account_details", false)

    }

    // Submit analytics for an authentication error
    fun trackSignInError(errorMessage: String?, signInMethod: SignInMethod, loggedIn: Boolean) :Unit {
        // errorMessage may be null. nav_from is "signin" when loggedIn, otherwise "signup".
        val event = UsageEvent.create(UsageEvent.EventAction.display_error, UsageEvent.EventCategory.general)
        event.set(UsageEvent.CommonEventData.type, errorMessage)
        event.set(UsageEvent.CommonEventData.target_id, signInMethod)
        event.set(UsageEvent.CommonEventData.nav_from, if (loggedIn) "signin" else "signup")
        event.submit()
    }
}
