package flipboard.service

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import flipboard.model.SectionPageTemplate

/**
 * The app's state as the debug and settings screens reach it: the user, the user's sections,
 * the API client and the page templates, all held by FlipboardManager.
 */
class AppManager private constructor() {

    private val manager: FlipboardManager get() = FlipboardManager.instance

    fun getUser(): Account2 = manager.user

    val currentAccount: Account2 get() = manager.user

    /** Finds sections of the user. */
    val sectionManager: Account2 get() = manager.user

    fun getSections(): List<Section> = manager.user.sections

    val prefs: SharedPreferences get() = manager.sharedPreferences

    fun getFlapClient2(): FlapApiService = manager.flapClient

    fun getAvailableTemplates(): List<SectionPageTemplate> = manager.pageTemplates

    fun execute(task: Runnable) = manager.runAsync(task)

    /** Starts the app over with this intent: the activity's task is cleared. */
    fun restartApp(activity: Activity, intent: Intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
        activity.finishAffinity()
    }

    companion object {
        @JvmStatic
        val instance = AppManager()
    }
}
