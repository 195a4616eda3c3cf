/*
 * When tapped, logs a tap_action usage event with type "edit_home", then opens the favorites
 * reorder dialog on the owner's activity, using home_carousel as the method.
 */
package flipboard.gui

import android.view.View
import flipboard.gui.board.FavoritesReorderDialog2
import flipboard.toolbox.usage.UsageEvent

class EditHomeClickListener(private val owner: HomeCarouselController) : View.OnClickListener {

    override fun onClick(v: View?) {
        val event = UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.general)
        event.set(UsageEvent.CommonEventData.type, "edit_home")
        event.submit()
        FavoritesReorderDialog2(owner.activity, UsageEvent.MethodEventData.home_carousel).showDialog()
    }

}
