package flipboard.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ProgressBar
import flipboard.app.R
import flipboard.gui.MessageHelper
import flipboard.model.UserInfo
import flipboard.gui.section.SectionNavigator
import flipboard.model.ConfigService
import flipboard.service.AccountUpdateConsumer
import flipboard.service.ErrorDialogs
import flipboard.service.FlapService
import flipboard.service.FlipboardManager
import flipboard.service.ServiceRegistry
import flipboard.service.login.SignInManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Links a third-party content service (extra "service") to the user's account. With a token
 * (extra "extra_query_parameter_token") the token is exchanged for the login directly; a service
 * whose own sign-in the device offers (Twitter, Facebook, Google, Samsung) signs in there and its
 * token is exchanged ([ServiceLoginListener]); a service that services.json gives a user-name key
 * or end point takes the user name and password here; otherwise the service's sign-in pages of
 * the app's API are shown in a web view ("subscribe" opens the subscription variant). The result
 * is RESULT_OK once the service is linked, and the service's section opens unless
 * "viewSectionAfterSuccess" is false.
 */
class ServiceLoginActivity : FlipboardActivity() {
    @JvmField
    var serviceId: String? = null

    private var loginRequest: Disposable? = null

    private var signInManager: SignInManager? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        serviceId = intent.getStringExtra("service")
        if (serviceId == null) {
            finish()
            return
        }
        setContentView(R.layout.service_login)
        setupToolbar(toolbar)

        val token = intent.getStringExtra("extra_query_parameter_token")
        if (token != null) {
            loginWithToken(token)
            return
        }

        if (startSingleSignOn()) {
            return
        }
        val service = ServiceRegistry.servicesById!![serviceId]
        if (service != null && (service.authenticationUserNameKey != null || service.authenticationEndPoint != null)) {
            showPasswordForm(service)
            return
        }

        val webView = findViewById<WebView>(R.id.service_login_webview)
        val progressBar = findViewById<ProgressBar>(R.id.service_login_progress)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                progressBar.visibility = View.GONE
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val scheme = Uri.parse(url).scheme
                if (scheme == "http" || scheme == "https") {
                    return false
                }
                // The sign-in pages hand back to the app through its own link scheme once the
                // service is linked; the account is then refreshed from the server.
                onWebLoginFinished()
                return true
            }
        }
        val manager = FlipboardManager.instance
        val url = if (intent.getBooleanExtra("subscribe", false)) {
            manager.flapService.getSubscribeUrl(manager.user, serviceId)
        } else {
            manager.flapService.getServicesUrl(manager.user, serviceId)
        }
        webView.loadUrl(url)
    }

    /** Opens the service's own sign-in screen when the device has it; its answer comes back in [onActivityResult]. */
    private fun startSingleSignOn(): Boolean {
        val manager = SignInManager(this, false, ServiceLoginListener(this))
        signInManager = manager
        when {
            serviceId == "twitter" && manager.isTwitterAvailable() -> manager.signInWithTwitter()
            serviceId == "facebook" && manager.isFacebookAvailable() -> startFacebookSignIn()
            serviceId == "googleplus" && manager.isGoogleSignInAvailable(GOOGLE_SIGN_IN_REQUEST) -> manager.signInWithGoogle()
            serviceId == "samsung" && manager.isSamsungAvailable(SAMSUNG_SIGN_IN_REQUEST, SAMSUNG_SIGN_IN_REQUEST + 1) -> manager.signInWithSamsung()
            else -> return false
        }
        return true
    }

    /** Facebook's sign-in, which adds the Facebook account to the user's, runs in its own fragment. */
    private fun startFacebookSignIn() {
        val fragment = FacebookAuthFragment()
        fragment.arguments = Bundle().apply {
            putSerializable("fragmentAction", FacebookAuthFragment.FragmentAction.ADD_TO_EXISTING_ACCOUNT)
            putBoolean("openNewSessionOnCreate", true)
            putBoolean("startSectionAfterSuccess", intent.getBooleanExtra("viewSectionAfterSuccess", true))
        }
        supportFragmentManager.beginTransaction().add(fragment, "facebook_auth").commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        signInManager?.handleActivityResult(requestCode, resultCode, data)
    }

    /** The service's user name and password, checked by the app's API (xauth). */
    private fun showPasswordForm(service: ConfigService) {
        findViewById<View>(R.id.service_login_webview).visibility = View.GONE
        findViewById<View>(R.id.service_login_form).visibility = View.VISIBLE
        val username = findViewById<EditText>(R.id.service_login_username)
        val password = findViewById<EditText>(R.id.service_login_password)
        findViewById<View>(R.id.service_login_button).setOnClickListener {
            createProgressParams().show()
            val manager = FlipboardManager.instance
            manager.flapService.loginXauth(manager.user, service, username.text.toString().trim(), password.text.toString(),
                    object : FlapService.AccountRequestObserver() {
                        override fun onSuccess(result: UserInfo) {
                            runOnUiThread { dismissProgressDialog() }
                            handleLoginResult(result)
                        }

                        override fun onFailure(ipcErrorCode: Int, serviceErrorCode: Int, message: String?) {
                            runOnUiThread {
                                dismissProgressDialog()
                                if (isRunning()) {
                                    ErrorDialogs.show(this@ServiceLoginActivity, getString(R.string.generic_login_err_title),
                                            getString(R.string.generic_login_err_msg), false)
                                }
                            }
                        }
                    })
        }
    }

    private fun loginWithToken(token: String) {
        val params = createProgressParams()
        params.setCancelable(false)
        params.show()
        loginRequest = FlipboardManager.instance.flapClient.client.loginServiceWithToken(serviceId, token, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ userInfo ->
                    dismissProgressDialog()
                    if (userInfo.success) {
                        handleLoginResult(userInfo)
                    } else {
                        showLoginError(userInfo.errormessage)
                    }
                }, { error ->
                    dismissProgressDialog()
                    showLoginError(error.message)
                })
    }

    private fun onWebLoginFinished() {
        FlipboardManager.instance.user.refresh()
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Takes the linked services and magazines of the login answer into the account, opens the
     * service's section unless asked not to, then closes with RESULT_OK (on the main thread; the
     * answer may come on another).
     */
    fun handleLoginResult(userInfo: UserInfo) = runOnUiThread {
        AccountUpdateConsumer(FlipboardManager.instance).accept(userInfo.get())
        setResult(Activity.RESULT_OK)
        val account = FlipboardManager.instance.accountManager.getAccountForService(serviceId)
        if (account != null && intent.getBooleanExtra("viewSectionAfterSuccess", true)) {
            SectionNavigator.forSectionId(account.profileSectionRemoteId).openSection(this, "service_login")
        }
        finish()
    }

    private fun showLoginError(message: String?) {
        if (isRunning()) {
            MessageHelper.showError(this, message ?: getString(R.string.generic_login_err_title))
        }
        finish()
    }

    override fun onDestroy() {
        loginRequest?.dispose()
        super.onDestroy()
    }

    override fun getScreenName() = "service_login"

    companion object {
        private const val GOOGLE_SIGN_IN_REQUEST = 7101
        private const val SAMSUNG_SIGN_IN_REQUEST = 7102
    }
}
