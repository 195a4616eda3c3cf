/*
 * Sealed base of sidebar rows, tagged by integer type; SidebarItem passes 1.
 */
package flipboard.gui.section

sealed class SidebarEntry(val type: Int)
