/*
 * Entry activity that starts the SDKs, sets the orientation, forwards to the right first screen
 * and then finishes itself. On a first launch it opens a stored Play Store referral if that
 * resolved successfully; otherwise it opens the launch intent. On later launches it opens
 * HomeCarouselActivity or TabletTocActivity, based on the root screen style.
 */
package flipboard.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import app.json.GsonHelper
import app.usage.UsageEventTracker
import flipboard.app.CoreInitializer
import flipboard.gui.board.HomeCarouselActivity
import flipboard.home.TabletTocActivity
import flipboard.model.LengthenURLResponse
import flipboard.service.FlipboardManager
import flipboard.util.FlipLogger
import flipboard.util.IntentFactory
import flipboard.util.LengthenUrlUtils

/**
 * LaunchActivity decides whether we should navigate to the HomeCarousel or the TabletTocActivity.
 */
class LaunchActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val launchActivity = this
        // The SDKs are started before the early-exit check, so they start even when this instance
        // finishes at once.
        CoreInitializer.initializeSdks(launchActivity)

        val fromCustomShortcut = intent.getBooleanExtra("from_custom_shortcut", false)
        // When this activity is not the task root it just finishes, unless it came from a custom
        // shortcut.
        if (!isTaskRoot && !fromCustomShortcut) {
            finish()
            return
        }
        if (fromCustomShortcut) {
            FlipboardManager.instance.setLaunchNavFrom("app_icon")
        }

        // Lock phones to portrait mode, by default.
        requestedOrientation = if (FlipboardManager.instance.isTablet ||
                FlipboardManager.instance.sharedPreferences.getBoolean("always_allow_rotation", false))
            // Tablets, and any device with the always_allow_rotation preference on, follow the
            // user's rotation; all other devices stay portrait.
            ActivityInfo.SCREEN_ORIENTATION_USER
        else
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Only widget launches are tracked here.
        if (intent.getStringExtra("launch_from") == "widget") {
            UsageEventTracker.trackAppLaunch(intent, null, null, null)
        }

        if (FlipboardManager.instance.isFirstLaunch()) {
            val urlResponseString = FlipboardManager.instance.sharedPreferences.getString("key_playstore_flipit_redirect", null)
            var lengthenURLResponse: LengthenURLResponse? = null
            // A null or blank stored string leaves the response null; the !! below relies on
            // isSuccessful returning false in that case.
            if (urlResponseString != null && !urlResponseString.isBlank()) {
                FlipLogger.MAIN.info("LaunchActivity has a playstore referral")
                lengthenURLResponse = GsonHelper.fromJson(urlResponseString, LengthenURLResponse::class.java)
            }

            if (LengthenUrlUtils.isSuccessful(lengthenURLResponse)) {
                FlipLogger.MAIN.info("LaunchActivity handling flipit referral")
                LengthenUrlUtils.openLengthenedUrl(launchActivity, lengthenURLResponse!!.result, "firstlaunch", null)
                // Delete the flipit referral now that we have resolved it
                val editor = FlipboardManager.instance.sharedPreferences.edit()
                // Only a successfully opened referral is removed; otherwise the stored string
                // stays in preferences.
                editor.remove("key_playstore_flipit_redirect")
                editor.apply()
            }
            else {
                FlipLogger.MAIN.info("LaunchActivity - either no or not a valid lengthenURLResponse")

                val intent = IntentFactory.createLaunchIntent(launchActivity)
                // REORDER_TO_FRONT brings an existing instance of the target to the front instead
                // of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                intent.putExtra("subscribe_to_play_store_referral", true)
                startActivity(intent)
            }
        }
        else {
            // Later launches use the same screen choice as createIntent, tagged with the nav-from
            // value startup.
            startActivity(createIntent(launchActivity, "startup"))
        }
        // Finishes on every path that gets this far, so this activity does not stay in the back
        // stack.
        finish()
    }


    companion object {
        @JvmStatic
        fun createIntent(context: Context, navFrom: String): Intent {
            // Any style other than HOME_CAROUSEL opens TabletTocActivity, and navFrom is dropped
            // in that case.
            return if (FlipboardManager.instance.getRootScreenStyle() === FlipboardManager.RootScreenStyle.HOME_CAROUSEL) {
                HomeCarouselActivity.createIntent(context, navFrom)
            } else {
                TabletTocActivity.createIntent(context)
            }
        }
    }
}
