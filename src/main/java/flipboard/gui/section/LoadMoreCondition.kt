/*
 * Tells a section paginator whether to load more: yes when it holds no page items, or, for
 * sections that support pagination, when a regular page exists and either fewer than pageLimit
 * ungrouped items are held or the paginator is not entered, or when more than three list entries
 * lie past pageIndex.
 */
package flipboard.gui.section

import kotlin.jvm.internal.Ref

internal class LoadMoreCondition(private val presenter: SectionPaginator,
                                private val pageLimit: Int,
                                private val listRef: Ref.ObjectRef<out List<*>>) : () -> Boolean {
    override fun invoke(): Boolean {
        return (presenter.pageItems.isEmpty() || presenter.section.supportsPagination() && presenter.hasRegularPage() && (presenter.ungroupedItems.size < pageLimit || !presenter.isEntered) || presenter.section.supportsPagination() && listRef.element.size - presenter.pageIndex > 3)
    }
}
