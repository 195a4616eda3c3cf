/*
 * Builds the about screen from its layout. It fills in the version line from the app's version
 * name, and wires each remaining entry to the listener or intent that opens it.
 */
package flipboard.activities

import android.os.Bundle
import android.widget.TextView
import flipboard.app.R
import flipboard.service.FlipboardManager

/**
 * About screen: the app's version, the terms of use, the privacy policy, the open-source licences
 * and a restart of the app.
 */
class AboutActivity : FlipboardActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_screen)
        setupToolbar(toolbar)
        toolbar?.setTitle(R.string.about_screen_title)

        val version = FlipboardManager.instance.getAppVersionName()
        // The version name is placed into a format string resource, so the wording around it stays
        // translatable.
        findViewById<TextView>(R.id.about_version).text = getString(R.string.about_screen_version_format, version)
        findViewById<TextView>(R.id.about_terms_of_use).setOnClickListener(TermsOfUseClickListener(this))
        findViewById<TextView>(R.id.about_privacy_policy).setOnClickListener(PrivacyPolicyClickListener(this))
        findViewById<TextView>(R.id.about_licenses).setOnClickListener {
            // The licences open in GenericFragmentActivity's licences view, titled with the same
            // string as the entry, and "about" is passed as the last argument.
            startActivity(GenericFragmentActivity.createIntent(this, getString(R.string.about_screen_licenses),
                    GenericFragmentActivity.LICENSES_VIEW_TYPE, "about"))
        }
        findViewById<TextView>(R.id.about_restart).setOnClickListener(AboutOpenClickListener(this))
    }

    /**
     * This is the name the screen is reported under, and the licences entry passes the same
     * string.
     */
    override fun getScreenName() = "about"
}
