package flipboard.testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.gui.section.SectionNavigator
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Drives the app as a user and its launcher do: starts screens and follows the ones they start. */
object AppDriver {

    /** The launcher's intent for the app: MAIN/LAUNCHER, resolved through the manifest. */
    fun launcherIntent(): Intent {
        val app = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(main, 0).single().activityInfo
        return main.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /** The activities this test has started, for [closeScreens]. */
    private val started = ArrayList<ActivityController<Activity>>()

    /** Starts the activity the intent names, without following what it starts. */
    @Suppress("UNCHECKED_CAST")
    fun controllerFor(intent: Intent): ActivityController<Activity> =
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).also { started.add(it) }

    /**
     * Destroys the screens the test left open, as leaving them does: their views unsubscribe from
     * the app's event buses, which are static and would otherwise still call on the next test's app.
     */
    fun closeScreens() {
        started.asReversed().filter { !it.get().isDestroyed }.forEach { try { it.destroy() } catch (e: Exception) { } }
        started.clear()
    }

    /** Starts the intent's activity, then each activity that one starts, and returns the last. */
    fun start(intent: Intent): Activity = follow(show(controllerFor(intent)))

    /**
     * Creates the activity and, as Android does, shows it only when it did not finish itself in
     * onCreate; one that did is destroyed at once.
     */
    fun show(controller: ActivityController<Activity>): Activity {
        controller.create()
        if (controller.get().isFinishing) {
            controller.destroy()
        } else {
            controller.start().postCreate(null).resume().visible()
        }
        return controller.get()
    }

    fun follow(first: Activity): Activity {
        var current = first
        while (true) {
            idle()
            val next = shadowOf(current).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return current
            current = show(controllerFor(next))
        }
    }

    /** Runs what is queued on the main thread. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Waits, running the main thread's queue, until the condition holds (background work posts back to it);
     * the time allowed is for a loaded machine, and is spent only when the condition fails. A condition that
     * reads the stand-in's state while a request changes it is read again.
     */
    fun waitUntil(timeoutMs: Long = 30_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle()
            if (try { condition() } catch (e: ConcurrentModificationException) { false }) return true
            Thread.sleep(20)
        }
        idle()
        return condition()
    }

    /** Waits (five seconds at most) until no request has reached the stand-in for a while: the fetches under way have ended. */
    fun quiet() {
        var seen = -1
        waitUntil(5000) { (StandIn.server.requests.size == seen).also { if (!it) { seen = StandIn.server.requests.size; Thread.sleep(300) } } }
    }

    /** The texts shown under the view, in layout order: TextViews' and those of views that lay out their own text. */
    fun texts(view: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            val text = textOf(v)
            if (text != null && text.isNotBlank()) out.add(text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    private fun textOf(v: View): CharSequence? = if (v is TextView) v.text else v.javaClass.methods.firstOrNull { it.name == "getText" && it.parameterCount == 0 && CharSequence::class.java.isAssignableFrom(it.returnType) }?.invoke(v) as CharSequence?

    /** The first view under the root, shown on screen, that shows this text (see [texts]). */
    fun viewWithText(root: View, text: String): View = views(root).first { it.isShown && textOf(it)?.toString() == text }

    /** Taps the shown text under [root] as a finger does: the nearest view holding it that listens for clicks takes the tap. */
    fun tapText(root: View, text: String) {
        var view = viewWithText(root, text)
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    /** Opens the section's feed, taps the story with this title once it shows, and returns the screen the tap opens. */
    fun openStory(sectionId: String, title: String): Activity {
        SectionNavigator.forSectionId(sectionId).openSection(RuntimeEnvironment.getApplication(), "test")
        val feed = start(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        if (!waitUntil { title in texts(feed) }) throw AssertionError("no \"$title\" in ${texts(feed)}")
        tapText(feed.window.decorView, title)
        return follow(feed)
    }

    /** The view and every view under it, in layout order. */
    fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
}
