package app.ui.toggle

/** Told each time a state is switched on or off; it answers the state it took. */
interface ToggleListener {
    fun onToggle(activated: Boolean): Boolean
}
