/*
 * Reads feature switches and app ids from Firebase Remote Config, falling back to hard-coded
 * defaults when a key has no value, and starts the fetch whose results RemoteConfigActivator
 * activates. Every getter queries Remote Config on each access, so values change once a newer
 * fetch is activated.
 */
package app.experiments

import app.ui.nullIfBlank
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object FeatureFlags {
    private fun getBooleanFlag(key: String, defaultValue: Boolean): Boolean {
        val firebaseConfig = FirebaseRemoteConfig.getInstance()
        // A blank string means the key has no value, so the default wins; otherwise the value is
        // parsed as a boolean.
        return if (firebaseConfig.getString(key).isNullOrBlank()) {
            defaultValue
        } else {
            firebaseConfig.getBoolean(key)
        }
    }

    @JvmStatic
    val isOpenPopupInOriginalWebView: Boolean
        get() = getBooleanFlag("open_popup_in_original_web_view", true)

    @JvmStatic
    fun activateRemoteConfig() {
        // Fetched values take effect only after the listener activates them on a successful fetch;
        // a failed fetch leaves the active values unchanged.
        FirebaseRemoteConfig.getInstance().fetch().addOnCompleteListener(RemoteConfigActivator)
    }

    /**
     * @return the app id from Remote Config, or the default app id if it is blank.
     */
    fun getButtonSdkBriefingAppId(): String = FirebaseRemoteConfig.getInstance().getString("button_sdk_briefing_app_id").nullIfBlank() ?: "app-briefing-placeholder"

    /**
     * @return the app id from Remote Config, or the default app id if it is blank.
     */
    fun getButtonSdkFlipboardAppId(): String = FirebaseRemoteConfig.getInstance().getString("button_sdk_flipboard_app_id").nullIfBlank() ?: "app-main-placeholder"

    val isAllFlipmagDisabled: Boolean
        get() = getBooleanFlag("disable_all_flipmag", false)

    val isFlipmagDisabledIfPossible: Boolean
        get() = getBooleanFlag("disable_flipmag_if_possible",true)

    val isAdQueryFromDfpOnly: Boolean
        get() = getBooleanFlag("enable_ad_query_from_dfp_only", false)

    val isAdsPartnerSettingsEnabled: Boolean
        get() = getBooleanFlag("enable_ads_partner_settings", true)

    /**
     * Returns -1 when the key has no value.
     */
    val insertSimilarArticleDelaySeconds: Long
        get() = getLongFlag("insert_similar_article_delay_seconds", -1L)

    val isNglForEditorialFeedsEnabled: Boolean
        get() = getBooleanFlag("enable_ngl_for_editorial_feeds", true)

    val isButtonSdkEnabled: Boolean
        get() = getBooleanFlag("use_button_sdk", true)

    private fun getLongFlag(key: String, defaultValue: Long): Long {
        val firebaseConfig = FirebaseRemoteConfig.getInstance()
        // Uses the same blank check as getBooleanFlag, but parses the value as a long.
        return if (firebaseConfig.getString(key).isNullOrBlank()) {
            defaultValue
        } else {
            firebaseConfig.getLong(key)
        }
    }

    fun isBriefingPersistentVideoAdsEnabled(): Boolean =
            getBooleanFlag("briefing_show_persistent_video_ads", true)
}
