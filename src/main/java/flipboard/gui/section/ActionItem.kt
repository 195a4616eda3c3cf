/*
 * Sidebar entry, passing 1 to SidebarEntry, that holds a label, an optional value, a tag resource
 * and a callback.
 */
package flipboard.gui.section

class ActionItem(val actionName: String, val value: String?, val tagResId: Int, val doAction: () -> Unit) : SidebarEntry(1)
