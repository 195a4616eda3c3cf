/*
 * Sorts search result items by categoryWeight, highest first, as compareValues gets b before a;
 * null weights come last.
 */
package flipboard.gui.search

import flipboard.model.SearchResultItem

class CategoryWeightComparator : Comparator<SearchResultItem> {
	override fun compare(a: SearchResultItem, b: SearchResultItem): Int {
		val firstWeight = a.categoryWeight
		val lastWeight = b.categoryWeight
		return compareValues(lastWeight, firstWeight)
	}
}
