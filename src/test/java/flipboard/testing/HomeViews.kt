package flipboard.testing

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.AdapterView
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Finding views as a user sees them, and swiping a pager as a finger does. */
object HomeViews {

    /** Signs in through the app's own login code against the stand-in server. */
    fun signIn(user: String, password: String) = AccountDriver.signIn(user, password)

    /** The shown views under [root], in layout order. */
    fun shown(root: View): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** The text a view shows: a TextView's, or that of a view that lays out its own text. */
    fun textOf(v: View): String? = (if (v is TextView) v.text else v.javaClass.methods.firstOrNull {
        it.name == "getText" && it.parameterCount == 0 && CharSequence::class.java.isAssignableFrom(it.returnType)
    }?.invoke(v) as CharSequence?)?.toString()

    /** The shown view that reads [text]. */
    fun text(root: View, text: String): View =
            shown(root).firstOrNull { textOf(it) == text } ?: throw AssertionError("no \"$text\" in ${AppDriver.texts(root)}")

    /** The shown view that a screen reader announces as [description]. */
    fun described(root: View, description: String): View =
            shown(root).firstOrNull { it.contentDescription?.toString() == description } ?: throw AssertionError("nothing described as \"$description\"")

    /** The root views of the windows on screen (activities, dialogs, sheets, popups), the top one last. */
    fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val views = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>
        return views.filterIsInstance<View>().filter { it.isShown }
    }

    /** The texts of every window on screen. */
    fun allTexts(): List<String> = windows().flatMap { AppDriver.texts(it) }

    /**
     * Taps the shown text in the top window that has it, as a finger does: the nearest view that
     * takes clicks, or its list row (a title that takes none is passed over).
     */
    fun tap(text: String) {
        AppDriver.idle()
        fun tapper(view: View): (() -> Unit)? {
            var child: View = view
            while (true) {
                val parent = child.parent
                if (child.isClickable) return { child.performClick() }
                if (parent is AdapterView<*>) {
                    val position = parent.getPositionForView(child)
                    return { parent.performItemClick(child, position, parent.getItemIdAtPosition(position)) }
                }
                child = parent as? View ?: return null
            }
        }
        val tapOn = windows().reversed().asSequence()
                .flatMap { root -> shown(root).filter { textOf(it) == text }.asSequence() }
                .mapNotNull { tapper(it) }.firstOrNull() ?: throw AssertionError("no \"$text\" to tap on screen: ${allTexts()}")
        tapOn()
        AppDriver.idle()
    }

    /** The view of [id] that sits with the shown text [text], in the smallest group holding both. */
    fun beside(root: View, text: String, id: Int): View {
        var group: View? = text(root, text)
        while (group != null) {
            group.findViewById<View>(id)?.let { return it }
            group = group.parent as? View
        }
        throw AssertionError("nothing of id $id beside \"$text\"")
    }

    /**
     * Drags [handle] of a list row, as a finger does, onto the row that shows [onto], and lets go:
     * the list's touch helper sees the same events and frames that a screen gives it. With
     * [longPress] the finger first rests until a long press.
     */
    fun drag(list: View, handle: View, onto: View, longPress: Boolean = false) {
        fun center(v: View): Pair<Float, Float> {
            val at = IntArray(2).also { v.getLocationInWindow(it) }
            val listAt = IntArray(2).also { list.getLocationInWindow(it) }
            return Pair(at[0] - listAt[0] + v.width / 2f, at[1] - listAt[1] + v.height / 2f)
        }
        val (x, y) = center(handle)
        val (toX, toY) = center(onto)
        val start = SystemClock.uptimeMillis()
        fun send(action: Int, ex: Float, ey: Float) {
            val event = MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, ex, ey, 0)
            list.dispatchTouchEvent(event)
            event.recycle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
        send(MotionEvent.ACTION_DOWN, x, y)
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        for (step in 1..20) send(MotionEvent.ACTION_MOVE, x + (toX - x) * step / 20f, y + (toY - y) * step / 20f)
        send(MotionEvent.ACTION_UP, toX, toY)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** Lets the screen draw its next frames, where layout and animations run. */
    fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    /** Drags the pager most of a page to the left and lets it settle on the next page. */
    fun swipeLeft(pager: ViewPager) = swipe(pager, -1)

    fun swipeRight(pager: ViewPager) = swipe(pager, 1)

    private fun swipe(pager: ViewPager, direction: Int) {
        pager.beginFakeDrag()
        repeat(8) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            pager.fakeDragBy(direction * pager.width * 0.1f)
        }
        pager.endFakeDrag()
        settle(pager)
    }

    /** Runs the frames over which the pager scrolls to its current page, as a screen draws them. */
    fun settle(pager: ViewPager) {
        repeat(120) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            pager.computeScroll()
        }
    }
}
