package app.ui.activation

/** A view told whether its page is the active one; it answers whether it took the state. */
interface Activatable {
    fun applyActive(active: Boolean): Boolean
}
