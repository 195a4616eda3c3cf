/*
 * Callback interface with a single no-argument onDismiss hook for listeners told of a dismissal.
 */
package flipboard.gui

interface OnDismissListener {
    fun onDismiss()
}
