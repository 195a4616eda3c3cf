/*
 * Forwards each ad holder it receives to SectionPaginator.onAdReceived, along with the paginator
 * it was built for.
 */
package flipboard.gui.section

import flipboard.service.AdManager2

internal class AdHolderConsumer(private val owner: SectionPaginator) : Function1<AdManager2.AdHolder, Unit> {

    override fun invoke(newHolder: AdManager2.AdHolder) {
        SectionPaginator.onAdReceived(owner, newHolder)
    }
}
