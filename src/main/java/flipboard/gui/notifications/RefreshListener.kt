/*
 * Forwards SwipeRefreshLayout pull-to-refresh events to the caller-supplied onRefresh callback.
 */
package flipboard.gui.notifications

import android.support.v4.widget.SwipeRefreshLayout

internal class RefreshListener(private val onRefresh: () -> Unit) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() = onRefresh.invoke()
}
