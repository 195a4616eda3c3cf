/*
 * Passes only search result items whose category list and category title are both non-blank.
 */
package flipboard.service

import flipboard.model.SearchResultItem
import io.reactivex.functions.Predicate

object EmptyCategoryFilter : Predicate<SearchResultItem> {
    override fun test(it: SearchResultItem): Boolean {
        return !it.categoryList.isNullOrBlank() && !it.categoryTitle.isNullOrBlank()
    }
}
