package flipboard.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import flipboard.app.R
import app.ui.booleanPref
import flipboard.activities.LaunchActivity
import flipboard.service.ConfigStore
import flipboard.service.FlipboardManager
import flipboard.service.SharedPrefsProvider

/**
 * Manages the home screen shortcut and the launcher icon for Flipboard.
 */
object HomeShortcutManager {

    /**
     * Whether the shortcut has been installed or not
     */
    private var hasInstalledShortcut by SharedPrefsProvider.prefs().booleanPref()

    /**
     * Whether the user wants the icon or not
     */
    private var userWantsFlipboardIcon by SharedPrefsProvider.prefs().booleanPref(defaultValue = true)

    /**
     * This method is to be called to start the process of updating the shortcut
     */
    @JvmStatic
    fun updateShortcut() {
        // Any exception is reported to CrashReporter and swallowed, so callers never see a
        // failure.
        try {
            // The method does nothing unless this is the briefing app and the user still wants the
            // icon.
            FlipboardManager.instance.takeIf {
                it.isInBriefing && userWantsFlipboardIcon
            }?.apply {
                val context = appContext

                if (!isLauncherSetupDisabled()) {
                    installShortcut(context)
                }

                // The alias is enabled only when Flipboard is absent, launcher setup is allowed
                // and config permits it. Otherwise it returns to the manifest default.
                val componentState = if (!isFlipboardInstalled(context) &&
                        !isLauncherSetupDisabled() && ConfigStore.config.enableFlipboardIconInAppDrawerFromBriefing) {
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                } else {
                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                }

                ComponentName(context.packageName, "flipboard.activities.LaunchActivityAliasForBriefing").run {
                    // DONT_KILL_APP keeps the running app alive while the component state changes.
                    context.packageManager.setComponentEnabledSetting(
                            this,
                            componentState,
                            PackageManager.DONT_KILL_APP)
                }
            }
        } catch (e: Exception) {
            CrashReporter.report(e)
        }
    }

    /**
     * Install a shortcut for the application on the home screen to launch Flipboard
     *
     * @param context to use when constructing the shortcut
     */
    private fun installShortcut(context: Context) {
        // The shortcut is skipped when Flipboard is installed, when a shortcut was already sent,
        // or when config disallows it.
        if (!isFlipboardInstalled(context) && !hasInstalledShortcut &&
                ConfigStore.config.installFlipboardShortcutFromBriefing) {

            // Create the intent for the home screen shortcut
            val launchIntentForShortcut = Intent(context, LaunchActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                putExtra("from_custom_shortcut", true)
            }

            // Create the intent to install the shortcut
            val installShortcut = Intent("com.android.launcher.action.INSTALL_SHORTCUT").apply {
                putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntentForShortcut)
                putExtra(Intent.EXTRA_SHORTCUT_NAME, context.resources.getString(R.string.flipboard_app_title))
                putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.fl_app_icon))
            }

            // Broadcast the intent to install the shortcut
            context.sendBroadcast(installShortcut)

            // The flag is set after broadcasting, so the shortcut is requested only once, whatever
            // the launcher does.
            hasInstalledShortcut = true
        }
    }

    /**
     * Whether an enabled Flipboard app is installed on the device; assumed true if the check fails
     */
    fun isFlipboardInstalled(context: Context): Boolean {
        // An enabled package named "flipboard.app" counts as installed.
        return try {
            context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
                    .any {
                        it.enabled &&
                                it.packageName == "flipboard.app"
                    }
        } catch (e: Exception) {
            e.printStackTrace()

            // Returning true on failure means a failed check never installs the shortcut or
            // enables the alias.
            true
        }
    }
}
