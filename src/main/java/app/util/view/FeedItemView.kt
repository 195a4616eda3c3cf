package app.util.view

import android.view.View

/** A view showing a feed item, told when it becomes visible or hidden. */
interface FeedItemView : VisibilityListener {
    fun hasFullBleed(): Boolean

    /** Whether the part [index] of the view can be swiped away. */
    fun isSwipeable(index: Int): Boolean

    fun setActionListener(index: Int, listener: View.OnClickListener?)
}
