/*
 * On every section event, resets the title of the report-user toolbar item to the value of
 * owner.reportUserAction(); nothing happens if the header view or toolbar is null.
 */
package flipboard.gui.section

import flipboard.service.Section

internal class ReportUserUpdater(private val owner: SectionPage)
    : io.reactivex.functions.Consumer<Section.SectionEvent>{
    override fun accept(it: Section.SectionEvent) {
        owner.headerView?.toolbar?.setMenuItemTitle(
                flipboard.app.R.id.section_report_user,
                owner.reportUserAction())
    }

}
