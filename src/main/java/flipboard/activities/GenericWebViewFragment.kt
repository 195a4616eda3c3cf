/*
 * Shows a URL in a web view and records first-launch usage events for recognized pages.
 * newInstance stores the URL and a nav-from value in the arguments. onCreate classifies the URL as
 * terms of use, privacy policy or account help and logs an enter event, and onPause logs an exit
 * event for the same type. onCreateView loads the URL with progress and link clients attached. For
 * the account help page, onActivityCreated adds a contact-us button to the host's content view.
 * Links with external schemes or mailto are handed to other apps by handleUri.
 */
package flipboard.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import flipboard.app.R
import app.ui.ActivityUtils
import flipboard.gui.FLWebView
import flipboard.service.ConfigStore
import flipboard.toolbox.usage.UsageEvent

class GenericWebViewFragment : LifecycleFragment2() {
    /**
     * Null for any URL not matched in onCreate, which turns off both the usage events and the
     * contact-us button.
     */
    private var pageType: String? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreate, so pageType is already set; the button is added only when there is
        // a base activity and its content view is a ViewGroup.
        if (pageType == "forget_username_pwd") {
            val baseActivity = baseActivity
            if (baseActivity != null) {
                val contentLayout = baseActivity.contentView2 as? ViewGroup
                if (contentLayout != null) {
                    val contactUsView = LayoutInflater.from(context).inflate(R.layout.toolbar_text_button, contentLayout, false) as TextView
                    contactUsView.setText(R.string.contact_us)
                    contactUsView.setOnClickListener(DetailClickListener(this))
                    contentLayout.addView(contactUsView)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are required; without them the fragment throws here.
        arguments?.let { arguments ->
            var url = arguments.getString("extra_url")
            // A missing URL is treated as empty text rather than failing at this step.
            if (url == null) {
                url = ""
            }
            // The terms and privacy URLs must match exactly; account help matches by prefix, so a
            // help URL with an extra path or query still counts.
            pageType = when(url) {
                ConfigStore.config.termsOfUseURLString -> "tos"
                ConfigStore.config.privacyPolicyURLString -> "privacy_policy"
                else -> if (url.startsWith(ConfigStore.config.accountHelpURLString)) {
                    "forget_username_pwd"
                } else null
            }
        } ?: throw KotlinNullPointerException()

        // An enter event is logged only for the three recognized page types.
        pageType?.let { pageType ->
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, pageType)
                    .submit()
        }
    }

    override fun onPause() {
        super.onPause()
        // Logs an exit on each pause, tagged with the same page type as the enter event.
        pageType?.let { pageType ->
            UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, pageType)
                    .submit()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.generic_webview, container, false)
        val progressBar = rootView.findViewById<ProgressBar>(R.id.generic_webview_loading_progress)
        val webView = rootView.findViewById<FLWebView>(R.id.generic_webview_webview)

        // The chrome client and the web view client both receive the same progress bar.
        webView.setWebChromeClient(WebProgressClient(progressBar))

        webView.setWebViewClient(SectionWebViewClient(this, progressBar))

        val bundle = arguments
        // The same required arguments as in onCreate; the URL is read again here instead of being
        // kept in a field.
        bundle?.run {
            webView.loadUrl(getString("extra_url"))
        } ?: throw KotlinNullPointerException()

        return rootView
    }

    /**
     * @param context activity context for which this WebView is being used
     * @param url     URL that the WebView is trying to load
     * @return true if we should interrupt the URL, false if we should let WebView load it
     */
    private fun handleUri(context: Context, url: Uri): Boolean {
        // Returns true when the link was handed to another app, so the web view should not load
        // it; for example, a mailto link opens a send-to intent.
        val scheme = url.scheme
        if (FLWebView.EXTERNAL_SCHEMES.contains(scheme)) {
            ActivityUtils.openUri(context, url)
            return true
        } else if (scheme == "mailto") {
            // ACTION_SENDTO with the mailto URI as its data lets a mail app take the address from
            // it.
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.type = "text/html"
            intent.data = url
            context.startActivity(intent)
            return true
        }

        // Any scheme that is neither in EXTERNAL_SCHEMES nor mailto is left for the web view to
        // load.
        return false
    }

    companion object {
        /**
         * Static entry point that lets code outside the fragment reach the private handleUri.
         */
        fun shouldOverrideUrl(sb: GenericWebViewFragment, context: Context, uri: Uri): Boolean {
            return sb.handleUri(context, uri)
        }

        /**
         * JvmStatic makes this callable from Java as a plain static method.
         */
        @JvmStatic
        fun newInstance(url: String, navFrom: String): GenericWebViewFragment {
            val f = GenericWebViewFragment()
            val args = Bundle()
            args.putString("extra_url", url)
            args.putString("extra_nav_from", navFrom)
            f.arguments = args
            return f
        }
    }
}
