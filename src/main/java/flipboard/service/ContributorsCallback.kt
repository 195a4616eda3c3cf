/*
 * When a contributors response succeeds, stores its contributors as the section's commentaries and
 * posts ContributorsUpdated on the section event bus; an unsuccessful response changes nothing.
 */
package flipboard.service

import flipboard.toolbox.rx.ObserverAdapter
import flipboard.model.flapresponse.ContributorsResponse

class ContributorsCallback internal constructor(private val section: Section) : ObserverAdapter<ContributorsResponse>() {
    override fun onSuccess(contributorsResponse: ContributorsResponse) {
        if (contributorsResponse.success) {
            section.commentaries = contributorsResponse.contributors
            Section.eventBus.post(Section.SectionEvent.ContributorsUpdated(section))
        }
    }
}
