/*
 * Handles a click by dispatching on the activity's current mode: BAG moves to source selection,
 * SELECT_SOURCES builds a board from the typed title, description and chosen source ids,
 * SOURCES_SEARCH resets the content, and both magazine modes create a magazine.
 */
package flipboard.createMagazine

import android.view.View

internal class ButtonClickHandler(private val activity: CreateCustomMagazineActivity):
        View.OnClickListener {
    override fun onClick(v: View) {
        when (activity.mode) {
            is CreateCustomMagazineActivity.Mode.BAG          -> activity.showSelectSources()
            is CreateCustomMagazineActivity.Mode.SELECT_SOURCES -> activity.createBagBoard(
                    activity.titleView.text.toString(),
                    activity.descriptionView.text.toString(),
                    activity.sourceIds)
            is CreateCustomMagazineActivity.Mode.SOURCES_SEARCH -> activity.resetContent()
            is CreateCustomMagazineActivity.Mode.MAGAZINE,
            is CreateCustomMagazineActivity.Mode.GROUP_MAGAZINE -> activity.createMagazine()
        }
    }

}
