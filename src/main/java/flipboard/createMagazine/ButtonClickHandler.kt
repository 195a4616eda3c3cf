package flipboard.createMagazine

import android.view.View

internal class ButtonClickHandler(private val activity: CreateCustomMagazineActivity):
        View.OnClickListener {
    override fun onClick(v: View) {
        // One button drives every step, and its action depends on the current mode. In
        // SELECT_SOURCES it builds the board from the title, description and collected source ids.
        when (activity.unregisterReceivers()) {
            is CreateCustomMagazineActivity.Mode.BAG          -> activity.callShowSelectSources()
            is CreateCustomMagazineActivity.Mode.SELECT_SOURCES -> activity.createBagBoardOf(
                    activity.titleView3.text.toString(),
                    activity.descriptionViewOf.text.toString(),
                    activity.sourceIdsOf)
            is CreateCustomMagazineActivity.Mode.SOURCES_SEARCH -> activity.callResetContent()
            is CreateCustomMagazineActivity.Mode.MAGAZINE,
            is CreateCustomMagazineActivity.Mode.GROUP_MAGAZINE -> activity.callCreateMagazine()
        }
    }

}
