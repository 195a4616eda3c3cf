/*
 * Runs the full-screen sign-in and sign-up flow across three flipper pages: sign-in buttons, an
 * email page that first checks an email or username with the server and then asks for a password,
 * and a details page for new accounts. The current page and email step live in
 * AccountLoginViewModel, so they survive configuration changes; setDisplayedStep and setInputMode
 * write them and update the views together. Email sign-in runs validateCurrentInput, then
 * signInOrCreateAccount, while single sign-on results arrive through the SignInResultListener
 * callbacks; both paths end in onLoginSuccess or onLoginFailure. New accounts then pass through
 * submitAccountDetails before finishWithResult sets the result and posts a login event, and the
 * companion builds the launch intents.
 */
package flipboard.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import com.rengwuxian.materialedittext.validation.METValidator
import com.rengwuxian.materialedittext.validation.RegexpValidator
import flipboard.app.R
import flipboard.events.ExistingAccountLoginEvent
import flipboard.events.LoginEvent
import flipboard.events.LoginEventBus
import flipboard.events.NewAccountEvent
import flipboard.gui.AvatarChooser
import flipboard.gui.FLEditText
import flipboard.gui.IconButton
import flipboard.gui.UsernameEditText
import flipboard.gui.bindColor
import flipboard.gui.bindInteger
import flipboard.gui.bindString
import flipboard.gui.bindView
import flipboard.gui.dialog.FLAlertDialog
import flipboard.gui.section.TosTextHelper
import flipboard.service.AlertHelper
import flipboard.service.AppConfig
import flipboard.service.FlipboardManager
import flipboard.service.login.CredentialHelper
import flipboard.service.login.SignInManager
import flipboard.service.login.SignInResultListener
import app.ui.StringFormatter
import app.ui.observeOnMain
import flipboard.toolbox.rx.ObserverAdapter
import app.ui.subscribeOnIo
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.LinkOpener
import flipboard.util.LoginFlowHelper
import flipboard.util.LoginManager
import flipboard.util.LoginState
import flipboard.util.bindTo

class AccountLoginActivity : FlipboardActivity(), LoginManager.LoginResultListener, SignInResultListener {
    /**
     * State of the login screen that is kept across configuration changes.
     */
    protected class AccountLoginViewModel : FlipboardViewModel() {

        /**
         * Page of the view flipper that is currently shown.
         */
        var displayedStep: ViewTypesEmail = ViewTypesEmail.BUTTONS

        /**
         * Step of the email page that is currently shown.
         */
        var inputMode: AccountInputStep = AccountInputStep.INPUT_EMAIL

        /**
         * Email or username that the last server check ran on; the text watcher in onCreate
         * compares edits against it to decide whether to fall back to the initial step.
         */
        var reason: String = ""

        /**
         * When true, onDestroy skips its exit tracking; it is set after a successful login, which
         * tracks the exit itself, and when the activity resumes pending account details.
         */
        var hasError: Boolean = false

        /**
         * Email taken from a saved credential, or null; it is passed to both the login call and
         * the create-account call alongside the typed identifier.
         */
        var email: String? = null

        /**
         * Set once [initialize] has run for this model.
         */
        private var initialized: Boolean = false

        /**
         * Runs [initialization] only the first time it is called for this model.
         */
        fun initialize(initialization: AccountLoginViewModel.() -> Unit) {
            // Because the model outlives a recreated activity, this guard keeps onCreate from
            // overwriting a restored step with the initial one after a rotation.
            if (!initialized) {
                initialized = true
                initialization()
            }
        }
    }
    /**
     * Where the user came from, passed on to usage tracking.
     */
    internal var navFrom: String = "unknown"
    /**
     * Handles the single sign-on services.
     */
    internal lateinit var loginHelper: SignInManager
    /**
     * Step the email page starts from; depends on [isLoginOnly].
     */
    private var initialInputState: AccountInputStep = AccountInputStep.INPUT_EMAIL

    /**
     * Chooses INPUT_EMAIL_LOGIN_ONLY as the initial email step and is passed on to single sign-on
     * login and its failure tracking.
     */
    internal var isLoginOnly: Boolean = false
    /**
     * Flag to track if the user happens to be at the first launch of this application.
     */
    private var inFirstLaunch: Boolean = false

    internal val isInFirstLaunch: Boolean
        get() = inFirstLaunch

    /**
     * Read from the intent extras; passed to SignInManager together with the manager's own
     * briefing flag.
     */
    private var initializedFromBriefing: Boolean = false

    /**
     * Created in onCreate on avatarImageView; its current avatar URL is read when the account
     * details are submitted.
     */
    private lateinit var avatarChooserComponent: AvatarChooser

    /**
     * Binds the same view as viewFlipper; it is the view that slides up on open and down in
     * finish.
     */
    private val contentLayout: View by bindView(R.id.account_login_viewflipper)

    private val viewFlipper: ViewFlipper by bindView(R.id.account_login_viewflipper)

    private val buttonsHeaderTextView: TextView by bindView(R.id.account_login_buttons_header)

    private val buttonsSubheaderTextView: TextView by bindView(R.id.account_login_buttons_subheader)

    private val emailButton: IconButton by bindView(R.id.account_login_email_button)

    private val googleSsoButton: View by bindView(R.id.account_login_google_button)

    private val facebookSsoButton: View by bindView(R.id.account_login_facebook_button)

    private val twitterSsoButton: View by bindView(R.id.account_login_twitter_button)

    private val samsungSsoButton: View by bindView(R.id.account_login_samsung_button)

    private val tosAndPrivacyTextView: TextView by bindView(R.id.account_login_tos_and_privacy_policy)

    private val emailHeaderTextView: TextView by bindView(R.id.account_login_email_header)

    private val emailSubheaderTextView: TextView by bindView(R.id.account_login_email_subheader)

    /**
     * First input field, asking for either an email or a username.
     */
    private val usernameOrEmailEditText: FLEditText by bindView(R.id.account_login_username_or_email)

    private val avatarImageView: ImageView by bindView(R.id.account_login_avatar)

    private val fullNameEditText: FLEditText by bindView(R.id.account_login_full_name)

    private val usernameEditText: UsernameEditText by bindView(R.id.account_login_username)

    private val passwordEditText: FLEditText by bindView(R.id.account_login_password)

    private val helpLinkTextView: TextView by bindView(R.id.account_login_help_link)

    private val emailNextButton: IconButton by bindView(R.id.account_login_email_next_button)

    private val detailsNextButton: IconButton by bindView(R.id.account_login_details_next_button)

    /**
     * Upper bound for the full-name length validator; if the limit were 40, a 41-character name
     * would fail with the too-long message.
     */
    private val userFullNameMaxLength: Int by bindInteger(R.integer.user_full_name_max_length)

    private val colorWhite: Int by bindColor(R.color.white)

    private val colorWhite30: Int by bindColor(R.color.white_30)

    private val validateErrorRequired: String by bindString(R.string.fl_account_reason_required)

    private val validateErrorInvalid: String by bindString(R.string.fl_account_reason_invalid)

    private val validateErrorInvalidEmail: String by bindString(R.string.fl_account_reason_invalid_email)

    private val validateErrorPasswordLength: String by bindString(R.string.password_minimum_length_info)

    private val validateErrorTooLong: String by bindString(R.string.fl_account_reason_too_long)

    private val loadingTextSigningIn: String by bindString(R.string.signing_in)

    private val loadingTextCreatingAccount: String by bindString(R.string.fl_account_progress_create)

    private val model: AccountLoginViewModel by lazy {
        ViewModelProviders.of(this).get(AccountLoginViewModel::class.java)
    }

    /**
     * One validator object is shared by the identifier, password and full-name fields; it only
     * rejects empty input.
     */
    private val nonEmptyValidator: METValidator by lazy {
        object : METValidator(validateErrorRequired) {
            override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean = !isEmpty
        }
    }
    /**
     * Checks whether the input of [usernameOrEmailEditText] is an email address.
     */
    private val emailValidator: RegexpValidator by lazy {
        RegexpValidator(validateErrorInvalidEmail, Patterns.EMAIL_ADDRESS.pattern())
    }
    /**
     * Accepts a valid email address or a username for [usernameOrEmailEditText].
     */
    private val emailOrUsernameValidator: METValidator by lazy {
        // Accepts text that matches the email pattern, or any text without an '@'. For example,
        // "jane" has no '@' and passes, while "jane@" contains '@' but has no domain, so it fails.
        object : METValidator(validateErrorInvalid) {
            override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean =
                    emailValidator.isValid(text, isEmpty) || !text.contains('@')
        }
    }

    private val fullNameValidator: RegexpValidator by lazy {
        // Needs at least one non-whitespace character, so "   " is rejected and " Ann " passes;
        // the submitted name is trimmed later.
        RegexpValidator(validateErrorInvalid, ".*\\S.*")
    }

    /**
     * Slides the content down by its own height over 300 ms and only then calls the real finish,
     * so code that runs after a finish call still executes before the activity closes.
     */
    override fun finish() {
        contentLayout
                .animate()
                .translationY(contentLayout.height.toFloat())
                .setInterpolator(DecelerateInterpolator())
                .setDuration(300L)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super@AccountLoginActivity.finish()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to SignInManager so the sign-on services and the saved-credential
        // request can complete their flows.
        loginHelper.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Back handling is layered: a password step first returns to the initial step, the email
        // page then returns to the buttons page, and only other pages use the default back action.
        if (model.displayedStep == ViewTypesEmail.EMAIL_INPUT) {
            val inputMode = model.inputMode
            val startState = initialInputState
            if (inputMode != startState) {
                // Going back to the initial step also hides and clears the password, as
                // setInputMode does for that step.
                setInputMode(startState)
                usernameOrEmailEditText.requestFocus()
                usernameOrEmailEditText.selectAll()
            } else {
                // The reverse animations make the pages slide back toward the start, the opposite
                // of the forward transitions.
                viewFlipper.setInAnimation(this, R.anim.slide_in_from_start)
                viewFlipper.setOutAnimation(this, R.anim.slide_out_to_end)
                setDisplayedStep(ViewTypesEmail.BUTTONS)
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContentView so the base class does not apply its default window style to
        // this screen.
        usesDefaultWindowStyle = false
        setContentView(R.layout.account_login_full_screen)

        isLoginOnly = intent.getBooleanExtra(EXTRA_IS_LOGIN_ONLY, false)
        inFirstLaunch = intent.getBooleanExtra(EXTRA_IN_FIRST_LAUNCH, false)
        initializedFromBriefing = intent.getBooleanExtra(EXTRA_INITIALIZED_FROM_BRIEFING, false)
        // Keeps "unknown" when the extra is missing.
        navFrom = intent.getStringExtra(EXTRA_NAV_FROM) ?: navFrom

        TosTextHelper.setupTosText(tosAndPrivacyTextView, navFrom)
        this.loginHelper = SignInManager(this, initializedFromBriefing || FlipboardManager.instance.isInBriefing, this)
        // The numeric arguments are passed through to SignInManager unchanged; each button whose
        // service is unavailable is removed from the layout.
        if (!loginHelper.isGoogleSignInAvailable(131)) {
            googleSsoButton.visibility = View.GONE
        }
        if (!loginHelper.isFacebookAvailable()) {
            facebookSsoButton.visibility = View.GONE
        }
        if (!loginHelper.isTwitterAvailable()) {
            twitterSsoButton.visibility = View.GONE
        }
        if (!loginHelper.isSamsungAvailable(133, 134)) {
            samsungSsoButton.visibility = View.GONE
        }

        // -1 means no briefing action was given, and it falls through to the app title and
        // tagline.
        val briefingActionType = intent.getIntExtra(EXTRA_BRIEFING_ACTION_TYPE, -1)
        val briefingTopicName = intent.getStringExtra(EXTRA_BRIEFING_TOPIC_NAME)
        buttonsHeaderTextView.text = when (briefingActionType) {
            0 -> getString(R.string.get_more_topics)
            1 -> if (briefingTopicName != null) {
                StringFormatter.format(getString(R.string.read_more_from), briefingTopicName)
            } else {
                getString(R.string.get_more_topics)
            }
            2 -> getString(R.string.collect_and_share_stories)
            3 -> if (briefingTopicName != null) {
                StringFormatter.format(getString(R.string.less_like_this_mute_domain), briefingTopicName)
            } else {
                getString(R.string.show_less_mute_domain)
            }
            else -> getString(R.string.flipboard_app_title)
        }
        buttonsSubheaderTextView.text = when (briefingActionType) {
            0 -> getString(R.string.get_more_topics_explanation)
            // Types 1 and 2 share the same subheader: it names the topic when one was given and
            // otherwise explains getting more topics.
            1,
            2 -> if (briefingTopicName != null) {
                StringFormatter.format(getString(R.string.read_more_from_explanation), briefingTopicName)
            } else {
                getString(R.string.get_more_topics_explanation)
            }
            3 -> getString(R.string.create_account_prompt_title)
            else -> getString(R.string.flipboard_tagline)
        }

        emailNextButton.isEnabled = false
        // Editing an already checked input goes back to the first step.
        usernameOrEmailEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // Resets only when the text really differs from what was checked; programmatic
                // setText calls also reach this watcher.
                if (model.inputMode != initialInputState && s.toString() != model.reason) {
                    setInputMode(initialInputState)
                }
            }
        })
        // One watcher on both fields enables Next when the identifier is not blank and, on a
        // password step, the password is not blank too.
        val emailNextButtonUpdater = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                emailNextButton.isEnabled = !usernameOrEmailEditText.text.isNullOrBlank()
                        && (model.inputMode == initialInputState || !passwordEditText.text.isNullOrBlank())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        }
        usernameOrEmailEditText.addTextChangedListener(emailNextButtonUpdater)
        passwordEditText.addTextChangedListener(emailNextButtonUpdater)
        detailsNextButton.isEnabled = false

        // The details Next button needs only a non-blank full name; the username field may stay
        // empty because empty input is allowed for it below.
        val updateDetailsNextButton: () -> Unit = {
            detailsNextButton.isEnabled = !fullNameEditText.text.isNullOrBlank()
        }
        fullNameEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateDetailsNextButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
        usernameEditText.setOnStateChanged { updateDetailsNextButton() }

        usernameOrEmailEditText.addValidator(nonEmptyValidator)
        usernameOrEmailEditText.addValidator(emailOrUsernameValidator)
        // The password must be non-empty and pass AccountLoginPasswordValidator, which is given
        // the minimum-length message.
        passwordEditText.addValidator(nonEmptyValidator).addValidator(AccountLoginPasswordValidator(this, validateErrorPasswordLength))
        fullNameEditText.addValidator(nonEmptyValidator).addValidator(fullNameValidator).addValidator(object : METValidator(validateErrorTooLong) {
            override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean = text.length <= userFullNameMaxLength
        })

        usernameEditText.setAllowEmptyInput(true)
        usernameOrEmailEditText.setFloatingLabelText(null)

        // Once an avatar is chosen, focus moves back to the details fields.
        this.avatarChooserComponent = AvatarChooser(this, this.avatarImageView) { focusDetailsInput() }

        // A signed-in user whose account details are still pending continues with the details page.
        if (!FlipboardManager.instance.user.isAnonymous
                && FlipboardManager.instance.sharedPreferences.getBoolean("pref_pending_account_details", false)) {
            // Marks the flow so onDestroy skips exit tracking while the details page is shown
            // instead of the usual entry tracking.
            model.hasError = true
            setupEmailInput()
        } else {
            LoginFlowHelper.trackPageEnter(inFirstLaunch, model.displayedStep.usageName, navFrom)
        }
        // This is computed after the pending-details branch, which relies only on the page and not
        // on this field.
        initialInputState = if (isLoginOnly) {
            AccountInputStep.INPUT_EMAIL_LOGIN_ONLY
        } else {
            AccountInputStep.INPUT_EMAIL
        }

        // Runs only for a fresh model; after recreation the restored step is kept.
        model.initialize {
            inputMode = initialInputState
        }

        // Reapplies the stored page and step to the newly inflated views, including button texts
        // and password visibility.
        setDisplayedStep(model.displayedStep)
        setInputMode(model.inputMode)

        emailButton.setOnClickListener { startEmailSignIn() }

        googleSsoButton.setOnClickListener(GoogleSignInClickListener(this))

        facebookSsoButton.setOnClickListener { loginHelper.signInWithFacebook() }

        twitterSsoButton.setOnClickListener { loginHelper.signInWithTwitter() }

        samsungSsoButton.setOnClickListener { loginHelper.signInWithSamsung() }

        helpLinkTextView.setOnClickListener { openHelp() }

        // At the initial step Next checks the identifier; on a password step it signs in or
        // creates the account.
        emailNextButton.setOnClickListener {
            if (model.inputMode == initialInputState) {
                validateCurrentInput()
            } else {
                signInOrCreateAccount()
            }
        }

        detailsNextButton.setOnClickListener { submitAccountDetails() }

        // The keyboard action is always consumed, even when Next is disabled, so the editor does
        // nothing else with it.
        usernameOrEmailEditText.setOnEditorActionListener { _, _, _ ->
            if (emailNextButton.isEnabled) {
                validateCurrentInput()
            }
            true
        }

        // Submits from the password keyboard action, but only when Next is enabled.
        passwordEditText.setOnEditorActionListener { _, _, _ ->
            if (emailNextButton.isEnabled) {
                signInOrCreateAccount()
            }
            true
        }

        // Slides the content in from the bottom once it has been laid out.
        contentLayout.post {
            contentLayout.translationY = contentLayout.height.toFloat()
            contentLayout.animate()
                    .translationY(0f)
                    .setInterpolator(DecelerateInterpolator())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reports the page exit without a sign-in method and with a zero result; skipped when a
        // login success or pending details already set the flag.
        if (!model.hasError) {
            LoginFlowHelper.trackPageExit(inFirstLaunch, model.displayedStep.usageName, navFrom, null, false, null, 0)
        }
    }

    private fun finishWithResult(loggedIntoExistingAccount: Boolean) {
        // The caller learns through the result extra whether an existing account was used or a new
        // one was created.
        val result = Intent().putExtra(EXTRA_LOGGED_INTO_EXISTING_ACCOUNT, loggedIntoExistingAccount)
        setResult(Activity.RESULT_OK, result)

        val event: LoginEvent = if (loggedIntoExistingAccount) {
            ExistingAccountLoginEvent()
        } else {
            NewAccountEvent()
        }
        // Posted before finishing so listeners hear about the login even while the closing
        // animation runs.
        LoginEventBus.bus.post(event)

        finish()

        // Both follow-up steps run right after finish returns, because the real finish waits for
        // the animation.
        if (intent.getBooleanExtra(EXTRA_SETUP_ACCOUNT_AFTER_LOGIN, false)) {
            LoginManager.notifySignInSuccess(loggedIntoExistingAccount, navFrom)
        }

        if (intent.getBooleanExtra(EXTRA_LAUNCH_MAIN_ACTIVITY_AFTER_LOGIN, false)) {
            val globalNav = LaunchActivity.createIntent(this, "firstlaunch")
            // Starts the launch screen in a new task and clears the current one, so nothing
            // remains on the back stack.
            globalNav.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(globalNav)
        }
    }

    private fun showProgress(isSigningIn: Boolean) {
        val params = createProgressParams()
        params.setMessage(if (isSigningIn) R.string.signing_in else R.string.fl_account_progress_create)
        // The dialog cannot be dismissed by the user; onLoginSuccess and onLoginFailure dismiss
        // it.
        params.setCancelable(false)
        params.show()
    }

    private fun signInOrCreateAccount() {
        // Only the existing-account password step logs in; any other password step, such as
        // INPUT_PASSWORD_SIGNUP, creates an account.
        val isLogin = model.inputMode == AccountInputStep.INPUT_PASSWORD_LOGIN
        // With no network, the failure is tracked under the Flipboard method and nothing is sent.
        if (LoginFlowHelper.handleNoNetwork(this)) {
            LoginManager.trackSignInFailure(UsageEvent.EventDataType.no_network.name,
                    LoginManager.SignInMethod.flipboard, isLogin)
            return
        }
        // Returns without doing anything while the button is not clickable.
        if (!emailNextButton.isClickable) {
            return
        }
        emailNextButton.setLoadingText(if (isLogin) loadingTextSigningIn else loadingTextCreatingAccount)
        // The identifier is trimmed but the password is sent exactly as typed.
        val usernameOrEmail = usernameOrEmailEditText.text.toString().trim()
        val password = passwordEditText.text.toString()
        // Wraps this activity's callbacks so the button's loading text is cleared before success
        // or failure is handled.
        val resultListener = object : LoginManager.LoginResultListener {
            override fun onLoginSuccess(signInMethod: LoginManager.SignInMethod, loggedIntoExistingAccount: Boolean,
                    credential: LoginManager.UserCredential?) {
                emailNextButton.setLoadingText(null)
                this@AccountLoginActivity.onLoginSuccess(signInMethod, loggedIntoExistingAccount, credential)
            }

            override fun onLoginFailure(errorMessage: String?) {
                emailNextButton.setLoadingText(null)
                showLoginError(isLogin, errorMessage)
            }
        }
        if (isLogin) {
            LoginManager.loginWithFlipboard(usernameOrEmail, password, model.email, true, resultListener)
        } else {
            LoginManager.createFlipboardAccount(usernameOrEmail, password, null, model.email, resultListener)
        }
    }

    private fun openHelp() {
        LinkOpener.openUrl(this, null,
                FlipboardManager.instance.localizeUrl(AppConfig.getSettings().getAccountHelpURLString()), navFrom)
    }

    /**
     * Moves forward to the details page, reports the entry, and focuses the first details field
     * that needs input.
     */
    private fun setupEmailInput() {
        viewFlipper.setInAnimation(this, R.anim.slide_in_from_end)
        viewFlipper.setOutAnimation(this, R.anim.slide_out_to_start)
        setDisplayedStep(ViewTypesEmail.DETAILS_INPUT)
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                .set(UsageEvent.CommonEventData.type, ViewTypesEmail.DETAILS_INPUT.usageName)
                .submit()
        focusDetailsInput()
    }

    /**
     * Checks whether the entered email or username belongs to an account.
     */
    private fun validateCurrentInput() {
        emailNextButton.setLoadingText(null)
        val input = usernameOrEmailEditText.text.toString()
        if (emailValidator.isValid(input, false)) {
            FlipboardManager.instance.flapClient.client.checkEmail(input)
                    .subscribeOnIo()
                    .map { response ->
                        model.reason = input
                        response
                    }
                    .observeOnMain()
                    .doOnNext { response ->
                        setInputMode(if (response.exists) {
                            AccountInputStep.INPUT_PASSWORD_LOGIN
                        } else {
                            AccountInputStep.INPUT_PASSWORD_SIGNUP
                        })
                    }
                    .doOnError { e -> showLoginError(true, e.message) }
                    .doFinally { emailNextButton.setLoadingText(null) }
                    .subscribe(ObserverAdapter())
        } else {
            // A username is only ever used to log in, so the step becomes the login password step
            // whatever the response holds.
            FlipboardManager.instance.flapClient.client.checkUsernameAvailability(input)
                    .subscribeOnIo()
                    .map { response ->
                        model.reason = input
                        response
                    }
                    .observeOnMain()
                    .doOnNext { setInputMode(AccountInputStep.INPUT_PASSWORD_LOGIN) }
                    .doOnError { e -> showLoginError(true, e.message) }
                    .doFinally { emailNextButton.setLoadingText(null) }
                    .subscribe(ObserverAdapter())
        }
    }

    /**
     * Focuses the full name field while it is blank, the username field otherwise.
     */
    private fun focusDetailsInput() {
        // Blank full name (such as after a new SSO account without a name) sends focus there
        // first.
        val text = fullNameEditText.text
        val field: EditText = if (text.isNullOrBlank()) {
            fullNameEditText
        } else {
            usernameEditText
        }
        field.clearFocus()
        field.requestFocus()
    }

    private fun submitAccountDetails() {
        val fullName = fullNameEditText.text.toString().trim()
        val avatarUrl = avatarChooserComponent.currentAvatarUrl()
        val username = usernameEditText.text.toString()
        // The trimmed full name, current avatar URL and raw username go to updateProfile, with
        // null for the third argument.
        FlipboardManager.instance.updateProfile(fullName, avatarUrl, null, username)
                .observeOnMain()
                .bindTo(this)
                .subscribe(object : ObserverAdapter<Any>() {
                    override fun onNext(result: Any) {
                        // Success finishes as a new account; an error is shown in the
                        // create-account failure style.
                        finishWithResult(false)
                    }

                    override fun onError(e: Throwable) {
                        showLoginError(false, e.message)
                    }
                })
    }

    private fun startEmailSignIn() {
        LoginFlowHelper.trackSignInMethodSelected(inFirstLaunch, navFrom, LoginManager.SignInMethod.flipboard)
        val credentialListener = object : CredentialHelper.CredentialResultListener {
            override fun onCredentialResult(credential: LoginManager.UserCredential?) {
                useCredential(credential)
            }
        }
        // When the request is made and returns true, the flow continues later through the
        // listener; otherwise it falls through to an empty form.
        if (!FlipboardManager.skipCredentialRequest) {
            if (loginHelper.requestSavedCredentials(true, 128, 130, credentialListener)) {
                return
            }
        }
        useCredential(null)
    }

    private fun setDisplayedStep(step: ViewTypesEmail) {
        model.displayedStep = step
        // The enum's index must match the order of children in the flipper layout, because it
        // picks the child directly.
        viewFlipper.displayedChild = step.index
    }

    private fun setInputMode(mode: AccountInputStep) {
        model.inputMode = mode
        emailHeaderTextView.setText(mode.headerTextResId)
        emailSubheaderTextView.setText(mode.subheaderTextResId)
        emailNextButton.setText(mode.buttonTextResId)
        // Returning to the initial step clears the password, so it never keeps an old one; a
        // password step keeps the one a saved credential filled in. Every change clears its error.
        if (mode == initialInputState) passwordEditText.setText(null)
        passwordEditText.error = null
        if (mode == initialInputState) {
            passwordEditText.visibility = View.GONE
        } else {
            passwordEditText.visibility = View.VISIBLE
            passwordEditText.requestFocus()
        }
        // The help link appears only when logging into an existing account.
        helpLinkTextView.visibility = if (mode == AccountInputStep.INPUT_PASSWORD_LOGIN) View.VISIBLE else View.GONE
        // Same rule as the watcher in onCreate, repeated because a mode change alone fires no text
        // change.
        emailNextButton.isEnabled = !usernameOrEmailEditText.text.isNullOrBlank()
                && (mode == initialInputState || !passwordEditText.text.isNullOrBlank())
    }

    /**
     * Fills the input fields from [credential], or clears them, and shows the email page.
     */
    private fun useCredential(credential: LoginManager.UserCredential?) {
        if (credential != null) {
            model.email = credential.email
            // These setText calls trigger the text watchers, which may reset the step and update
            // the Next button.
            usernameOrEmailEditText.setText(credential.username)
            passwordEditText.setText(credential.password)
            fullNameEditText.setText(credential.displayName)
        } else {
            model.email = null
            usernameOrEmailEditText.setText(null)
            passwordEditText.setText(null)
            fullNameEditText.setText(null)
        }
        usernameOrEmailEditText.error = null
        passwordEditText.error = null
        fullNameEditText.error = null
        // Tracks the email page entry only when arriving from another page, with an unknown method
        // during first launch.
        if (model.displayedStep != ViewTypesEmail.EMAIL_INPUT) {
            viewFlipper.setInAnimation(this, R.anim.slide_in_from_end)
            viewFlipper.setOutAnimation(this, R.anim.slide_out_to_start)
            setDisplayedStep(ViewTypesEmail.EMAIL_INPUT)
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, ViewTypesEmail.EMAIL_INPUT.usageName)
                    .set(UsageEvent.CommonEventData.method,
                            if (inFirstLaunch) UsageEvent.MethodEventData.unknown else LoginFlowHelper.getSignInEntryMethod())
                    .submit()
        }
        // A filled identifier, such as one from a saved credential, is checked right away without
        // a tap on Next.
        if (usernameOrEmailEditText.text.isNullOrBlank()) {
            usernameOrEmailEditText.requestFocus()
        } else {
            validateCurrentInput()
        }
    }

    override fun onSsoTokenReceived(serviceId: String, token: String, tokenSecret: String?, extra: String?) {
        // Shows a non-cancelable signing-in dialog; the login result comes back to onLoginSuccess
        // or onLoginFailure on this activity, which dismiss it.
        showProgress(true)
        LoginManager.loginWithSso(serviceId, token, tokenSecret, extra, isLoginOnly, this)
    }

    override fun onSsoFailure(serviceId: String, errorMessage: String?, failureReason: String?) {
        val loginManager = LoginManager
        // The failure is tracked under the method mapped from the service id, and then handled by
        // the same path as any other login failure.
        loginManager.trackSignInFailure(failureReason, loginManager.signInMethodForService(serviceId), isLoginOnly)
        onLoginFailure(errorMessage)
    }

    override fun onSsoCancelled(signInMethod: LoginManager.SignInMethod) {
        // Cancelling is only tracked; no dialog is shown and the page stays as it was.
        LoginManager.trackSignInFailure(UsageEvent.EventDataType.user_cancelled.name, signInMethod, isLoginOnly)
    }

    /**
     * Shared by SSO, which calls it directly, and email login, which reaches it through the
     * wrapper in signInOrCreateAccount.
     */
    override fun onLoginSuccess(signInMethod: LoginManager.SignInMethod, loggedIntoExistingAccount: Boolean,
            credential: LoginManager.UserCredential?) {
        // The exit is tracked here with a success value of 1, so the flag stops onDestroy from
        // tracking it again.
        model.hasError = true
        LoginFlowHelper.trackPageExit(inFirstLaunch, model.displayedStep.usageName, navFrom, signInMethod,
                loggedIntoExistingAccount, credential, 1)
        LoginState.loggedIntoExistingAccount = loggedIntoExistingAccount
        dismissProgressDialog()
        if (loggedIntoExistingAccount) {
            finishWithResult(true)
        } else {
            // New accounts get the full name prefilled from the Flipboard account when one exists;
            // null leaves the field empty.
            val account = FlipboardManager.instance.user.getAccount("flipboard")
            fullNameEditText.setText(account?.name)
            val editor = FlipboardManager.instance.sharedPreferences.edit()
            // The flag lets a later onCreate reopen the details page if the user leaves before
            // submitting.
            editor.putBoolean("pref_pending_account_details", true)
            editor.apply()
            setupEmailInput()
        }
    }

    override fun onLoginFailure(errorMessage: String?) {
        dismissProgressDialog()
        showLoginError(true, errorMessage)
    }

    private fun showLoginError(isLogin: Boolean, message: String?) {
        // A null or blank message is replaced by the generic try-again-later text.
        val errorMessage = if (message.isNullOrBlank()) getString(R.string.please_try_again_later) else message
        if (isLogin) {
            val builder = FLAlertDialog.Builder(this)
            builder.setTitle(getString(R.string.generic_login_err_title))
            builder.setPositiveButton(R.string.ok_button, null)
            // The Help button opens the same localized help page as the help link.
            builder.setNegativeButton(R.string.help_button, DialogInterface.OnClickListener { _, _ -> openHelp() })
            builder.setMessage(errorMessage)
            showBuilderDialog(builder)
        } else {
            // Account creation and profile errors use the create-account failed dialog instead of
            // the login dialog.
            AlertHelper.showErrorDialog(this, getString(R.string.createaccount_failed_title), errorMessage, false)
        }
    }

    override fun createViewModel(): AccountLoginViewModel {
        // Returns the same provider-backed model the activity already uses, so base class and
        // activity share one instance.
        return model
    }

    override fun getScreenName(): String {
        return "account_login"
    }

    companion object {

        /**
         * Intent extra keys read in onCreate and finishWithResult; the last one is set on the
         * result intent.
         */
        private const val EXTRA_IS_LOGIN_ONLY = "extra_is_login_only"
        private const val EXTRA_IN_FIRST_LAUNCH = "in_first_launch"
        private const val EXTRA_NAV_FROM = "extra_nav_from"
        private const val EXTRA_INITIALIZED_FROM_BRIEFING = "extra_initialized_from_briefing"
        private const val EXTRA_SETUP_ACCOUNT_AFTER_LOGIN = "extra_setup_account_after_login"
        private const val EXTRA_LAUNCH_MAIN_ACTIVITY_AFTER_LOGIN = "extra_launch_main_activity_after_login"
        private const val EXTRA_BRIEFING_ACTION_TYPE = "briefing_action_type"
        private const val EXTRA_BRIEFING_TOPIC_NAME = "briefing_topic_name"
        private const val EXTRA_LOGGED_INTO_EXISTING_ACCOUNT = "logged_into_existing_account"

        @JvmStatic
        fun start(context: Context, isLoginOnly: Boolean, inFirstLaunch: Boolean, navFrom: String, action: SectionMessage) {
            // These extras override the default false from createIntent, so this entry point also
            // notifies sign-in success and opens the launch screen afterwards.
            val intent = AccountLoginActivity.createIntent(context, isLoginOnly, inFirstLaunch, navFrom)
            intent.putExtra(EXTRA_SETUP_ACCOUNT_AFTER_LOGIN, true)
            intent.putExtra(EXTRA_LAUNCH_MAIN_ACTIVITY_AFTER_LOGIN, true)
            intent.putExtra(EXTRA_BRIEFING_ACTION_TYPE, action.actionType)
            intent.putExtra(EXTRA_BRIEFING_TOPIC_NAME, action.topicName)
            context.startActivity(intent)

            // Turning off the launch transition leaves the activity's own slide-up as the only
            // animation; this only works when the context is an Activity.
            if (context is Activity) {
                context.overridePendingTransition(0, 0)
            }
        }

        @JvmStatic
        fun startForResult(activity: FlipboardActivity, isLoginOnly: Boolean, inFirstLaunch: Boolean, navFrom: String?, requestCode: Int, initializedFromBriefing: Boolean, handleLoginResult: (Int, Intent?) -> Unit) {
            // The result is forwarded to handleLoginResult through ActivityResultForwarder under
            // the caller's request code.
            activity.startActivityWithListener(AccountLoginActivity.createIntent(activity, isLoginOnly, inFirstLaunch, navFrom, initializedFromBriefing), requestCode, ActivityResultForwarder(handleLoginResult))
            activity.overridePendingTransition(0, 0)
        }

        @JvmStatic
        fun startFromBriefing(activity: FlipboardActivity, navFrom: String, action: SectionMessage, onResult: (Boolean) -> Unit) {
            // Opens the full flow, not login-only, outside first launch; the result reaches
            // onResult through LoginResultListenerAdapter under the fixed request code 2421.
            val intent = AccountLoginActivity.createIntent(activity, false, false, navFrom)
            intent.putExtra(EXTRA_BRIEFING_ACTION_TYPE, action.actionType)
            intent.putExtra(EXTRA_BRIEFING_TOPIC_NAME, action.topicName)
            val listener = LoginResultListenerAdapter(navFrom, onResult)
            activity.startActivityWithListener(intent, 2421, listener)
            activity.overridePendingTransition(0, 0)
        }

        /**
         * Same as [startFromBriefing]: the reason picks the header texts, and [onResult] is told
         * whether the user logged in.
         */
        @JvmStatic
        fun startLogin(activity: FlipboardActivity, navFrom: String, action: SectionMessage, onResult: (Boolean) -> Unit) =
                startFromBriefing(activity, navFrom, action, onResult)

        /**
         * Delegates to startFromBriefing with the same arguments.
         */
        @JvmStatic
        fun start(activity: FlipboardActivity, navFrom: String, action: SectionMessage, onResult: (Boolean) -> Unit) =
                startFromBriefing(activity, navFrom, action, onResult)

        /**
         * Delegates to startFromBriefing with the same arguments.
         */
        @JvmStatic
        fun launch(activity: FlipboardActivity, navFrom: String, action: SectionMessage, onResult: (Boolean) -> Unit) =
                startFromBriefing(activity, navFrom, action, onResult)

        /** Same as [startForResult]. */
        @JvmStatic
        fun launch(activity: FlipboardActivity, isLoginOnly: Boolean, inFirstLaunch: Boolean, navFrom: String?, requestCode: Int, initializedFromBriefing: Boolean, handleLoginResult: (Int, Intent?) -> Unit) =
                startForResult(activity, isLoginOnly, inFirstLaunch, navFrom, requestCode, initializedFromBriefing, handleLoginResult)

        /**
         * Same as [startForResult].
         */
        @JvmStatic
        fun startLoginForResult(activity: FlipboardActivity, isLoginOnly: Boolean, inFirstLaunch: Boolean, navFrom: String?, requestCode: Int, initializedFromBriefing: Boolean, handleLoginResult: (Int, Intent?) -> Unit) =
                startForResult(activity, isLoginOnly, inFirstLaunch, navFrom, requestCode, initializedFromBriefing, handleLoginResult)

        /**
         * Every extra is written even when it has its default value, and navFrom may be null;
         * onCreate then falls back to "unknown".
         */
        fun createIntent(context: Context, isLoginOnly: Boolean, inFirstLaunch: Boolean, navFrom: String?, initializedFromBriefing: Boolean = false, setupAccountAfterLogin: Boolean = false): Intent {
            val intent = Intent(context, AccountLoginActivity::class.java)
                    .putExtra(EXTRA_IS_LOGIN_ONLY, isLoginOnly)
                    .putExtra(EXTRA_IN_FIRST_LAUNCH, inFirstLaunch)
                    .putExtra(EXTRA_INITIALIZED_FROM_BRIEFING, initializedFromBriefing)
                    .putExtra(EXTRA_NAV_FROM, navFrom)
                    .putExtra(EXTRA_SETUP_ACCOUNT_AFTER_LOGIN, setupAccountAfterLogin)
            return intent
        }
    }
}
