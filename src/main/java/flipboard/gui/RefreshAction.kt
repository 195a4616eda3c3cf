/*
 * Asks its owner's owner to show the newly added section.
 */
package flipboard.gui

internal class RefreshAction(val owner: FavoriteEventConsumer) : Function0<Unit> {
    override fun invoke() {
        owner.owner.showNewlyAddedSection()
    }
}
