package flipboard.testing

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.preference.Preference
import android.preference.PreferenceFragment
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ListView
import android.widget.TextView
import flipboard.app.R
import flipboard.util.IntentFactory
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/* The settings screens (SettingsActivity's pages) and their dialogs, driven as a user does. */

/** Opens the settings page as IntentFactory.openSettingsPage does, and follows what it starts. */
fun openSettings(page: Int, targetKey: String? = null): Activity =
        AppDriver.start(IntentFactory.createIntent(RuntimeEnvironment.getApplication(), page, targetKey))

/** Opens the screen that a row of the settings' first page leads to. */
fun openFromSettings(key: String): Activity = openSettings(0).let { it.tap(key); AppDriver.follow(it) }

val Activity.settings: PreferenceFragment
    get() = fragmentManager.findFragmentById(R.id.settings_content) as PreferenceFragment

fun Activity.preference(key: String): Preference = settings.findPreference(key)!!

/** Taps the preference's row in the settings list, as the user does. */
fun Activity.tap(key: String) {
    val list = settings.view!!.findViewById<ListView>(android.R.id.list)
    val preference = preference(key)
    val position = (0 until list.adapter.count).first { list.adapter.getItem(it) === preference }
    list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
    AppDriver.idle()
}

fun dialog(): Dialog = ShadowDialog.getLatestDialog()!!

/** Taps the view of the dialog that shows the text (a list item or a button). */
fun Dialog.click(text: String) {
    AppDriver.idle()
    var target: View? = null
    fun walk(v: View) {
        if (target == null && v is TextView && v.text.toString() == text) target = v
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(window!!.decorView)
    var clickable = target ?: throw AssertionError("no \"$text\" in ${AppDriver.texts(window!!.decorView)}")
    while (!clickable.isClickable && clickable.parent !is AbsListView) clickable = clickable.parent as View
    val list = clickable.parent
    if (list is AbsListView) {
        val position = list.getPositionForView(clickable)
        list.performItemClick(clickable, position, list.adapter.getItemId(position))
    } else {
        clickable.performClick()
    }
    AppDriver.idle()
}

/** The company's internal app on the device turns on bug reports and the internal settings. */
fun installInternalApp() {
    val launcher = ResolveInfo().apply {
        activityInfo = ActivityInfo().apply {
            packageName = "flipboard.internal"
            name = "flipboard.internal.Main"
            applicationInfo = ApplicationInfo().apply { packageName = "flipboard.internal" }
        }
    }
    shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher)
}
