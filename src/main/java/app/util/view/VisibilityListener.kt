package app.util.view

/** A view told when it becomes visible or hidden; it answers whether it took the state. */
interface VisibilityListener {
    fun onVisibilityChanged(visible: Boolean): Boolean
}
