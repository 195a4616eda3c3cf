/*
 * Works as a predicate over sidebar render hints: it is true only for the profile-style
 * pageboxProfile group, and only when the current user is not in the given section.
 */
package flipboard.service

import flipboard.model.SidebarGroup

class ProfileSidebarFilter(private val section: Section) : (SidebarGroup.RenderHints) -> Boolean {

    fun isProfilePagebox(renderHints: SidebarGroup.RenderHints): Boolean =
            renderHints.style == "profile"
                    && renderHints.type == "pageboxProfile"
                    && !section.isUserInSection(FlipboardManager.instance.user)

    override fun invoke(renderHints: SidebarGroup.RenderHints): Boolean = isProfilePagebox(renderHints)
}
