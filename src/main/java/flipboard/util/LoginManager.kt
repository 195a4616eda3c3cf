/*
 * Runs sign-in and account creation against the flap API and reports how they went. Each entry
 * point builds a request, subscribes on IO and attaches response and error handlers that are given
 * the LoginResultListener. In briefing mode, syncUserState first upsyncs the user's pending state
 * and only then starts the request. Outcomes are tracked as usage and analytics events, and
 * listener notifications are queued with runWhenReady. The rest finishes onboarding, tracks
 * activation and answers whether the current user still needs to sign in.
 */
package flipboard.util

import android.os.Bundle
import app.util.events.EventObserver
import app.ui.subscribeOnIo
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import flipboard.model.UserInfo
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.Observable

object LoginManager {
    /**
     * Passed into every sign-in entry point and handed on to the response and error handlers.
     */
    interface LoginResultListener {
        /**
         * [loggedIntoExistingAccount] is false for a newly created account.
         */
        fun onLoginSuccess(signInMethod: SignInMethod, loggedIntoExistingAccount: Boolean, credential: LoginManager.UserCredential?)
        fun onLoginFailure(errorMessage: String?)
    }

    /**
     * smartLock and savedCredential only feed the Smart Lock labels that trackSignIn adds to its
     * analytics event.
     */
    class UserCredential(val email: String, val smartLockId: String?, val password: String, val from: String?, smartLock: Boolean, savedCredential: Boolean) {
        val isSmartLock: Boolean = smartLock

        /**
         * True if credential was saved from Smart Lock for Passwords.
         */
        val isSavedCredential: Boolean = savedCredential

        /**
         * The name the user signs in with; the email when that is what was entered.
         */
        val username: String
            get() = email

        /**
         * The user's full name, when the credential came with one.
         */
        var displayName: String? = null
    }

    /**
     * trackSignIn sends method.name, so these lower-case names are the reported values; renaming
     * one changes what analytics receives.
     */
    enum class SignInMethod {
        flipboard, facebook, google, samsung, twitter
    }

    /**
     * Only the four SSO services map. "googleplus" becomes google, and "flipboard" or any unknown
     * identifier throws IllegalArgumentException.
     */
    @JvmStatic
    fun signInMethodFor(serviceIdentifier: String): LoginManager.SignInMethod {
        return when (serviceIdentifier) {
            "samsung" -> LoginManager.SignInMethod.samsung
            "facebook" -> LoginManager.SignInMethod.facebook
            "twitter" -> LoginManager.SignInMethod.twitter
            "googleplus" -> LoginManager.SignInMethod.google
            else -> throw IllegalArgumentException("Service '$serviceIdentifier' is not supported!")
        }
    }

    /**
     * signInMethodFor runs first, so an unsupported service throws before the token is looked at.
     * A blank token then fails without any request and is tracked as empty_token.
     */
    fun signInWithSsoToken(serviceIdentifier: String, token: String, magazineName: String?, from: String?, loggedIn: Boolean, resultListener: LoginManager.LoginResultListener) {
        val signInMethod = signInMethodFor(serviceIdentifier)
        if (token.isBlank()) {
            handleSsoFailure(resultListener, signInMethod, null, UsageEvent.EventDataType.empty_token.name, loggedIn)
        } else {

            // loggedIn selects loginWithSsoToken over connectWithSsoToken, and it is also passed
            // to both handlers.
            val createObservable = if (loggedIn)
                FlipboardManager.instance.flapClient.api.loginWithSsoToken(serviceIdentifier, token, magazineName, from)
            else
                FlipboardManager.instance.flapClient.api.connectWithSsoToken(serviceIdentifier, token, magazineName, from)
            // The whole synced chain, upsync included, is wrapped by subscribeOnIo and the
            // handlers, so an upsync error also reaches LoginErrorHandler.
            syncUserState(createObservable)
                    .subscribeOnIo()
                    .doOnNext(LoginResponseConsumer<Any>(resultListener, signInMethod, loggedIn))
                    .doOnError(LoginErrorHandler(resultListener, signInMethod, loggedIn))
                    .subscribe(EventObserver())
        }
    }

    /** The same as [signInMethodFor]. */
    @JvmStatic
    fun signInMethodForService(serviceIdentifier: String): LoginManager.SignInMethod = signInMethodFor(serviceIdentifier)

    /**
     * Signs in with a token from a single sign-on service. The token secret is not sent; extra
     * goes along as where the sign-in came from.
     */
    @JvmStatic
    fun loginWithSso(serviceIdentifier: String, token: String, tokenSecret: String?, extra: String?, loggedIn: Boolean, resultListener: LoginResultListener) =
            signInWithSsoToken(serviceIdentifier, token, null, extra, loggedIn, resultListener)

    /**
     * Signs in to an existing account with its username or email and password.
     */
    @JvmStatic
    fun loginWithFlipboard(usernameOrEmail: String, password: String, email: String?, loggedIn: Boolean, resultListener: LoginResultListener) =
            signInWithPassword(usernameOrEmail, password, null, loggedIn, resultListener)

    /**
     * Creates a new account; the checked email, when known, is its username.
     */
    @JvmStatic
    fun createFlipboardAccount(usernameOrEmail: String, password: String, smartLockIdToken: String?, email: String?, resultListener: LoginResultListener) =
            connectAccount(email ?: usernameOrEmail, password, null, smartLockIdToken, resultListener)

    /**
     * The request is tagged briefing_plus in briefing mode and flipboard otherwise. Here the
     * handlers sit on the request before syncUserState wraps it, so they never see an upsync
     * error; such an error goes only to UpsyncErrorHandler.
     */
    fun connectAccount(usernameOrEmail: String, password: String, section: String?, smartLockIdToken: String?, resultListener: LoginResultListener) {
        val from = if (FlipboardManager.instance.isInBriefing) "briefing_plus" else "flipboard"
        val createObservable = FlipboardManager.instance.flapClient.api
                .connect(usernameOrEmail, section, password, null, from, smartLockIdToken).subscribeOnIo()
                .doOnNext(LoginSuccessConsumer<Any>(resultListener, usernameOrEmail, section, password, smartLockIdToken))
                .doOnError(LoginErrorConsumer<Any>(resultListener))

        syncUserState(createObservable).subscribe(EventObserver())
    }

    /**
     * Outside briefing mode the request is returned as is. In briefing mode the user gets a
     * MarkDirtyStateChanger, and its pending state is detached and passed to syncToServerEvents.
     * The request is then flatMapped through CreateObservableFunction, so an upsync error skips
     * it. These changes to the user happen when this is called, not on subscription.
     */
    private fun syncUserState(createObservable: Observable<UserInfo>): Observable<UserInfo> {
        var initialObservable = createObservable
        if (FlipboardManager.instance.isInBriefing) {
            val user = FlipboardManager.instance.user
            user.addStateChanger(MarkDirtyStateChanger(user))
            // Captured before userState is cleared so the pending state can still be sent.
            val pendingState = user.userState
            user.userState = null
            val startSyncUpsync = user.syncToServerEvents(pendingState)
            val toFailureFlatmap = startSyncUpsync.doOnError(UpsyncErrorHandler)
            val airplaneFlatmap = toFailureFlatmap.flatMap(CreateObservableFunction<Any>(createObservable))
            initialObservable = airplaneFlatmap
        }
        return initialObservable
    }

    fun signInWithPassword(usernameOrEmail: String, password: String, from: String?, loggedIn: Boolean, resultListener: LoginResultListener) {
        // Any non-null from marks the credential as Smart Lock; it is never marked as saved.
        val userCredential = UserCredential(usernameOrEmail, null, password, from, from != null, false)
        signInWithCredential(userCredential, loggedIn, resultListener)
    }

    fun signInWithCredential(userCredential: LoginManager.UserCredential, loggedIn: Boolean, resultListener: LoginResultListener) {
        // The flag is true for a signed-in user and null, not false, otherwise.
        val obs = FlipboardManager.instance.flapClient.api.login(userCredential.email, userCredential.password, if (loggedIn) true else null)
        obs.subscribeOnIo()
                .doOnNext(LoginResponseConsumer<Any>(resultListener, SignInMethod.flipboard, loggedIn, userCredential))
                .doOnError(LoginErrorHandler(resultListener, SignInMethod.flipboard, loggedIn))
                .subscribe(EventObserver())
    }

    /**
     * Logs logged_in when loggedIn is true and created_account otherwise, together with the method
     * name. A Smart Lock credential adds smart_lock_usage_type, set to saved_credential or
     * sign_in_hint. Example: a saved Smart Lock flipboard sign-in with loggedIn true logs
     * logged_in, method flipboard and saved_credential. The listener is reached only later,
     * through SignInAction queued on runWhenReady.
     */
    private fun trackSignIn(listener: LoginResultListener, method: SignInMethod, loggedIn: Boolean, userCredential: UserCredential?) {
        // Send analytics for sign-in
        // Users either 'logged_in' (log in) or 'created_account' (sign up)

        val eventType = if (loggedIn) "logged_in" else "created_account"
        val bundle = Bundle()
        bundle.putString("method", method.name)
        if (userCredential != null && userCredential.isSmartLock) {
            val usageType = if (userCredential.isSavedCredential) "saved_credential" else "sign_in_hint"
            bundle.putString("smart_lock_usage_type", usageType)
        }

        FlipboardManager.instance.firebaseAnalytics2.logEvent(eventType, bundle)

        // Run the callback when FlipboardManager is ready
        FlipboardManager.instance.runWhenReady(SignInAction(listener, method, loggedIn, userCredential))
    }

    /**
     * LoginCallbackAction gets section as its second argument, and signInWithSsoToken always
     * passes null there.
     */
    private fun handleSsoFailure(listener: LoginResultListener, method: SignInMethod, section: String?, errorMessage: String?, loggedIn: Boolean) {
        trackSignInError(errorMessage, method, loggedIn)
        FlipboardManager.instance.runWhenReady(LoginCallbackAction(listener, section))
    }

    /**
     * Tracks a failed sign-in under [errorType] (or the message when there is no type), then
     * tells the listener once FlipboardManager is ready.
     */
    @JvmStatic
    fun reportSignInErrorFor(listener: LoginResultListener, method: SignInMethod, errorMessage: String?, errorType: String?, loggedIn: Boolean) {
        // The error type wins over the message for tracking, while LoginCallbackAction still gets
        // the message.
        trackSignInError(errorType ?: errorMessage, method, loggedIn)
        FlipboardManager.instance.runWhenReady(LoginCallbackAction(listener, errorMessage))
    }

    /**
     * Tracks the sign-in, then tells the listener once FlipboardManager is ready.
     */
    @JvmStatic
    fun notifySignInSuccess(listener: LoginResultListener, method: SignInMethod, loggedIn: Boolean, userCredential: UserCredential?) =
            trackSignIn(listener, method, loggedIn, userCredential)

    /**
     * Finishes the first launch after the account was set up; the same as [completeOnboarding].
     */
    @JvmStatic
    fun notifySignInSuccess(loggedIntoExistingAccount: Boolean, navFrom: String) = completeOnboarding(loggedIntoExistingAccount, navFrom)

    /** The same as [trackSignInError]. */
    @JvmStatic
    fun trackSignInFailure(errorMessage: String?, signInMethod: SignInMethod, loggedIn: Boolean) = trackSignInError(errorMessage, signInMethod, loggedIn)

    /**
     * Liking, flipping and other social actions need a signed-in, non-anonymous user.
     */
    @JvmStatic
    fun needsLogin(): Boolean {
        val user = FlipboardManager.instance.user
        return !user.isLoggedIn() || user.isAnonymous()
    }

    /** Completes onboarding that was not skipped. */
    fun completeOnboarding(navFrom: String) = completeOnboarding(false, navFrom)

    /**
     * Unless skipped, briefing mode runs trackActivation (which sets onboarding state 3) while
     * other modes set state 2, and first-run sections are added. Either way, the manager is reset,
     * the pending sign-in flag is cleared and key_playstore_flipit_redirect is removed.
     */
    fun completeOnboarding(skipped: Boolean, navFrom: String) {
        val manager = FlipboardManager.instance
        if (!skipped) {
            if (manager.isInBriefing) {
                trackActivation(navFrom)
            } else {
                setOnboardingState(2)
            }

            FirstLaunchHelper2.addFirstRunSections()
        }

        manager.reset()
        manager.setPendingSignIn(false)
        manager.sharedPreferences.edit().remove("key_playstore_flipit_redirect").apply()
    }

    /**
     * Submits the firstlaunch activated usage event with nav_from, sets onboarding state 3, logs a
     * Firebase activated event with navFrom as its source and reports activation to Adjust.
     * completeOnboarding calls this instead of setting state 2.
     */
    @JvmStatic
    fun trackActivation(navFrom: String) {
        UsageEvent.create(UsageEvent.EventAction.activated, UsageEvent.EventCategory.firstlaunch)
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .submit()
        setOnboardingState(3)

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
        // Either flag is enough, and a missing pref_pending_account_details counts as false.
        return user.isPendingSignIn || FlipboardManager.instance.sharedPreferences.getBoolean("pref_pending_account_details", false)

    }

    // Submit analytics for an authentication error
    fun trackSignInError(errorMessage: String?, signInMethod: SignInMethod, loggedIn: Boolean) :Unit {
        // One display_error event in the general category per failure: type holds errorMessage as
        // given, target_id holds the sign-in method, and nav_from is signin when loggedIn is true
        // and signup otherwise.
        val event = UsageEvent.create(UsageEvent.EventAction.display_error, UsageEvent.EventCategory.general)
        event.set(UsageEvent.CommonEventData.type, errorMessage)
        event.set(UsageEvent.CommonEventData.target_id, signInMethod)
        event.set(UsageEvent.CommonEventData.nav_from, if (loggedIn) "signin" else "signup")
        event.submit()
    }
}
