package flipboard.gui.section

import android.view.View
import flipboard.gui.PopupMenuWrapper
import flipboard.gui.board.SectionMenus
import flipboard.gui.section.community.SectionMenu
import flipboard.toolbox.usage.UsageEvent

/**
 * The switcher header's options button: a menu to add the section to home, remove it or delete
 * it. Choosing an entry closes the switcher.
 */
internal class SwitcherDialogHolder(val switcher: FastSectionSwitcher) : (View) -> Unit {
    override fun invoke(anchor: View) {
        val menu = PopupMenuWrapper(switcher.activity, anchor)
        // A board's own entries ("Edit <board>" or personalize) and a magazine's edit entry come first.
        SectionMenus.showSectionMenu(menu, switcher.activity, switcher.section, UsageEvent.MethodEventData.overflow_menu, "fast_section_switcher", DismissShareDialogAction(this))
        SectionMenus.showEditMenu(menu, switcher.activity, switcher.section, UsageEvent.MethodEventData.overflow_menu, "fast_section_switcher", DismissReportDialogAction(this))
        SectionMenu.addSectionActions(menu, switcher.activity, switcher.section, UsageEvent.MethodEventData.overflow_menu,
            "fast_section_switcher", onSelect = DismissBlockDialogAction(this))
        menu.show()
    }
}
