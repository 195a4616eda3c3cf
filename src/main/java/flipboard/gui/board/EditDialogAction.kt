/*
 * Opens the board edit bottom sheet for the listener's section, using its holder owner's activity
 * and nav method, tagged "edit_home", with an EditMenuCallback tied to this action.
 */
package flipboard.gui.board

internal class EditDialogAction(private val owner: FavoritesItemListener) : () -> Unit {
    override fun invoke() {
        BoardEditor.showBottomSheetMenu(
            owner.section,
            owner.holder.owner.activity,
            owner.section.tocItem,
            owner.holder.owner.navMethod,
            "edit_home",
            EditMenuCallback(this))
    }
}
