/*
 * A sidebar header entry with a title, an optional subtitle and an action that does nothing by
 * default.
 */
package flipboard.gui.section

class HeaderItem(
    val title: String?,
    val subtitle: String? = null,
    val doAction: () -> Unit = NoOpAction2
) : SidebarEntry(0)
