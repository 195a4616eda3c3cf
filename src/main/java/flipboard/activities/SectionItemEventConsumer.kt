/*
 * Opens the held section once its fetch stops: a FetchEnded or an Error event leads to openSection
 * with the section's remote id, nav-from and arguments; other events are ignored.
 */
package flipboard.activities

import android.os.Bundle
import flipboard.service.Section

internal class SectionItemEventConsumer<T>(
    private val activity: SectionActivity,
    private val section: Section,
    private val navFrom: String,
    private val arguments: Bundle?
) : e.b.d.e_2<Section.SectionItemEvent>
{
    override fun accept(sectionItemEvent: Section.SectionItemEvent)
    {
        if (sectionItemEvent is Section.SectionItemEvent.FetchEnded || sectionItemEvent is Section.SectionItemEvent.Error) {
            SectionActivity.openSection(activity, section, section.remoteId, navFrom, arguments)
        }
    }
}
