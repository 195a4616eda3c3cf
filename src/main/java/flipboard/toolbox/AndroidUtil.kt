package flipboard.toolbox

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import app.ui.ActivityUtils
import java.io.File

/** View tree, color and file helpers. */
object AndroidUtil {

    /** A new file [name] in the cache folder [folder]; null when it cannot be made. */
    @JvmStatic
    fun createCacheFile(context: Context, folder: String, name: String): File? = ActivityUtils.createFile(context, folder, name)

    @JvmStatic
    fun fromHtml(html: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(html)
        }
    }

    /** Draws [foreground] (usually translucent) over [background]. */
    @JvmStatic
    fun compositeColors(foreground: Int, background: Int): Int = ActivityUtils.blendColors(foreground, background)

    /**
     * The position of [view]'s top left corner inside [ancestor], written into [out] when given
     * (x, then y).
     */
    @JvmStatic
    fun getLocationInAncestor(view: View, ancestor: View, out: IntArray?): IntArray {
        val location = out ?: IntArray(2)
        var x = 0f
        var y = 0f
        var current: View = view
        while (current !== ancestor) {
            val parent = current.parent as? View
            x += current.left + current.translationX - (parent?.scrollX ?: 0)
            y += current.top + current.translationY - (parent?.scrollY ?: 0)
            current = parent ?: break
        }
        location[0] = Math.round(x)
        location[1] = Math.round(y)
        return location
    }

    /**
     * The views under [ancestor] that do not contain [view]: at each level from [view] up to
     * [ancestor], the siblings of the branch that leads to [view].
     */
    @JvmStatic
    fun viewsNotContaining(view: View, ancestor: View): List<View> {
        val views = ArrayList<View>()
        var branch: View = view
        while (branch !== ancestor) {
            val parent = branch.parent as? ViewGroup ?: break
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                if (child !== branch) {
                    views.add(child)
                }
            }
            branch = parent
        }
        return views
    }

    /** Sets whether the view groups from [view]'s parent up to [ancestor] clip their children. */
    @JvmStatic
    fun setClipChildren(view: View, ancestor: View, clip: Boolean) {
        var parent = view.parent as? ViewGroup
        while (parent != null) {
            parent.clipChildren = clip
            if (parent === ancestor) {
                break
            }
            parent = parent.parent as? ViewGroup
        }
    }
}
