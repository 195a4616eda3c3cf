package app.util.ui

/** A page view told whether it is the active page; it answers whether it took the state. */
interface ActivePage {
    fun setActive(active: Boolean): Boolean
}
