package flipboard.gui.dialog

/**
 * The edit text dialog fragment under a shorter name.
 */
typealias EditTextDialog = EditTextDialogFragment
