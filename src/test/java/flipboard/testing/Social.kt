package flipboard.testing

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.service.FeedUpdater
import flipboard.service.FlipboardManager
import flipboard.service.Section
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** What the social tests share: signing in, a section's first page, and taps on what a user sees. */
object Social {

    /** A mail app and the device's chooser, through which the app mails its invites. */
    fun mailApp() {
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        ComponentName("org.example.mail", "org.example.mail.Compose").let {
            packages.addActivityIfNotPresent(it)
            packages.addIntentFilterForActivity(it, IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("message/rfc822") })
        }
        ComponentName("android", "com.android.internal.app.ChooserActivity").let {
            packages.addActivityIfNotPresent(it)
            packages.addIntentFilterForActivity(it, IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
    }

    fun signIn(user: String, password: String) {
        AccountDriver.signIn(user, password)
        // The user's state (followed sections, muted authors) comes from the server next.
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.user.hasStateRevisions() })
    }

    /** The device joins a wifi network: the app fetches social activity (counts) only on wifi. */
    fun onWifi() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        AppDriver.idle()
    }

    /** The section with its first page of items, fetched from the stand-in. */
    fun loadedSection(remoteId: String): Section {
        val section = FlipboardManager.instance.user.findOrCreateSection(remoteId)
        FeedUpdater.refreshSection(section, false)
        assertTrue(AppDriver.waitUntil { !section.isInProgress && section.items.isNotEmpty() })
        return section
    }

    fun find(root: View, text: String): View? {
        if (root.visibility != View.VISIBLE) return null
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Taps the shown text: the view that shows it, or the nearest clickable view around it. */
    fun tap(root: View, text: String) {
        var view: View? = find(root, text)
        assertNotNull("no \"$text\" among ${AppDriver.texts(root)}", view)
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
        AppDriver.idle()
    }

    /** The dialog the activity shows under the tag, once it is up. */
    fun dialog(activity: Activity, tag: String): View {
        var fragment: DialogFragment? = null
        assertTrue("no dialog $tag", AppDriver.waitUntil {
            fragment = (activity as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
            fragment?.dialog?.isShowing == true
        })
        return fragment!!.dialog.window!!.decorView
    }
}
