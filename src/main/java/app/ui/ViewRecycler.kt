package app.ui

import android.view.View

/** Keeps up to [maxViews] detached views for reuse, the most recently recycled first. */
class ViewRecycler(private val maxViews: Int) {

    private val views = ArrayList<View>()

    /** Keeps [view] unless it still has a parent, is already kept, or the recycler is full. */
    fun recycle(view: View) {
        if (view.parent == null && views.size < maxViews && views.none { it === view }) {
            views.add(view)
        }
    }

    /** Takes a kept view of [type] out of the recycler; null when there is none. */
    fun <T : View> obtain(type: Class<T>): T? {
        for (i in views.indices.reversed()) {
            val view = views[i]
            if (type.isInstance(view)) {
                views.removeAt(i)
                return type.cast(view)
            }
        }
        return null
    }
}
