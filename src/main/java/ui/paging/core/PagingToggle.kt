package ui.paging.core

/** A pager whose paging can be switched off; it answers whether paging is now enabled. */
interface PagingToggle {
    fun setPagingEnabled(pagingEnabled: Boolean): Boolean
}
