/*
 * Pushes the paginator's current page list to its onPagesChanged callback.
 */
package flipboard.gui.section

internal class AdPlacementAction(private val owner: SectionPaginator) : Function0<Unit> {
    override fun invoke() {
        owner.onPagesChanged.invoke(owner.getPages())
    }
}
