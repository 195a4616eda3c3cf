package flipboard.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import flipboard.app.R
import flipboard.gui.MessageHelper
import flipboard.model.UserInfo
import flipboard.service.AccountUpdateConsumer
import flipboard.service.FlipboardManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Links a third-party content service (extra "service") to the user's account. With a token
 * (extra "extra_query_parameter_token") the token is exchanged for the login directly; otherwise
 * the service's sign-in pages of the app's API are shown in a web view ("subscribe" opens the
 * subscription variant). The result is RESULT_OK once the service is linked.
 */
class ServiceLoginActivity : FlipboardActivity() {
    @JvmField
    var serviceId: String? = null

    private var loginRequest: Disposable? = null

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
     * Takes the linked services and magazines of the login answer into the account, then closes
     * with RESULT_OK.
     */
    fun handleLoginResult(userInfo: UserInfo) {
        AccountUpdateConsumer(FlipboardManager.instance).accept(userInfo)
        setResult(Activity.RESULT_OK)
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
}
