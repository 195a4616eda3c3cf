/*
 * Returns the next recommendation from the iterator on each call, and null once the iterator is
 * exhausted.
 */
package flipboard.gui.community

import flipboard.service.Section

class NextRecommendationSupplier(private val iterator: Iterator<Section.RecommendationItem>) : () -> Section.RecommendationItem? {
    override fun invoke(): Section.RecommendationItem? = when {
        iterator.hasNext() -> iterator.next()
        else -> null
    }
}
