/*
 * Click handler for a favorites reorder row. It dismisses the owner's reorder dialog first, then
 * calls showBottomSheetMenuOrDefault for the section with personalize method data and "edit_home".
 */
package flipboard.gui.board

import android.view.View
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

internal class PersonalizeClickListener(
    private val holder: FavoritesReorderPresenter.FavoritesReorderRecyclerViewAdapter.FavoritesReorderViewHolder,
    private val section: Section)
    : View.OnClickListener {

    override fun onClick(v: View) {
        holder.owner.dialog.dismiss()
        BoardEditor.showBottomSheetMenuOrDefault(
            holder.owner.activity,
            section,
            UsageEvent.MethodEventData.personalize,
            "edit_home")
    }
}
