package flipboard.gui.dialog

/**
 * Base for dialog listeners that override only some callbacks: the listener adapter under another
 * name.
 */
typealias DialogEventListener = DialogFragmentListenerAdapter
