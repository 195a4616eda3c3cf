package flipboard.gui.dialog

/**
 * The progress dialog fragment is the loading dialog under another name.
 */
typealias ProgressDialogFragment = LoadingDialog
