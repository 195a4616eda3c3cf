package flipboard.model

/**
 * One row of the suggested searches list: a header or a search term, recent or trending.
 */
class SuggestedSearchItem(val itemText: String, val isHeader: Boolean, val type: Int) {
    companion object {
        const val TYPE_RECENT = 0
        const val TYPE_TRENDING = 1
    }
}
