/*
 * Sorts search result items by categoryListWeight, highest first, because compareValues gets b's
 * weight before a's, so null weights come last.
 */
package flipboard.gui.search

import flipboard.model.SearchResultItem

class CategoryListWeightComparator : Comparator<SearchResultItem> {
	override fun compare(a: SearchResultItem, b: SearchResultItem): Int {
		val firstWeight = a.categoryListWeight
		val lastWeight = b.categoryListWeight
		return compareValues(lastWeight, firstWeight)
	}
}
