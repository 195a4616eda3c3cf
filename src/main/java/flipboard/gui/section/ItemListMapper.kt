/*
 * Turns one list of contributor rows into a stream that yields those rows with the section's
 * sidebar groups added.
 */
package flipboard.gui.section

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * Appends the section's sidebar groups to the contributor rows.
 */
internal class ItemListMapper(val presenter: FastSectionSwitcher) : Function<List<SidebarEntry>, ObservableSource<List<SidebarEntry>>> {
    /**
     * An empty or failing sidebar stream still yields the unchanged rows, and take(1) ends the
     * stream after one list; the mapper gets a mutable copy, so the caller's list is left alone.
     */
    override fun apply(rows: List<SidebarEntry>): ObservableSource<List<SidebarEntry>> =
        presenter.section.getSidebarGroups()
            .map(SidebarGroupsMapper(this, rows.toMutableList()))
            .defaultIfEmpty(rows)
            .onErrorReturnItem(rows)
            .take(1)
}
