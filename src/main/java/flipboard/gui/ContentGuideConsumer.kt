/*
 * Finds the "publishers" group in a content guide response, wraps each of its sections in a
 * RecommendationItem and stores the list on the section. If there is no such group or no sections,
 * an empty list is stored.
 */
package flipboard.gui

import flipboard.model.flapresponse.ContentGuideResponse
import flipboard.service.Section
import io.reactivex.functions.Consumer

class ContentGuideConsumer(private val section: Section) : Consumer<ContentGuideResponse> {

    override fun accept(response: ContentGuideResponse?) {
        val sectionRecommendations = response!!.getGroups()
                .firstOrNull { it.groupid == "publishers" }
                ?.sections
                ?.map {
                    Section.RecommendationItem(it)
                }
                ?: listOf()
        section.setRecommendations(sectionRecommendations)
    }

}
