package flipboard.gui.section

import flipboard.model.Image

/**
 * Only title, subtitle, image, badgeCount, highlighted and openItem must be given. The rest
 * default to no caption, zero counts and no secondary click.
 */
class SidebarItem(
        val title: String?,
        val subtitle: String?,
        val caption: String? = null,
        val image: Image?,
        val badgeCount: Int,
        val highlighted: Boolean,
        val openItem: () -> Unit,
        val position: Int = 0,
        val unreadCount: Int = 0,
        val onSecondaryClick: (() -> Unit)? = null
) : SidebarEntry(1)
