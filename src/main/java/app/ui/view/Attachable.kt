package app.ui.view

/** A view told when its page is attached or detached; it answers whether it took the state. */
interface Attachable {
    fun setAttached(attached: Boolean): Boolean
}
