package flipboard.gui.section

import flipboard.model.Image

/**
 * Only title, subtitle, image, imagePlaceholder, isHighlighted and openItem must be given. The rest
 * default to no service, no action icon and no secondary click.
 */
class SidebarItem(
        val title: String?,
        val subtitle: String?,
        val service: String? = null,
        val image: Image?,
        val imagePlaceholder: Int,
        val isHighlighted: Boolean,
        val openItem: () -> Unit,
        val actionIconResId: Int = 0,
        val actionIconColorResId: Int = 0,
        val onSecondaryClick: (() -> Unit)? = null
) : SidebarEntry(1)
