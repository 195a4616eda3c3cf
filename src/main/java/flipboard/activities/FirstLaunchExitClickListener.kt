/*
 * On click, logs a first-launch exit usage event for the cover screen and then opens the topic
 * picker.
 */
package flipboard.activities

import android.view.View
import flipboard.toolbox.usage.UsageEvent

internal class FirstLaunchExitClickListener(private val activity: FirstLaunchCoverActivity) : View.OnClickListener
{
    override
    fun onClick(v: View)
    {
        // The event is recorded as a success with an unknown method, tagged with the cover
        // activity's nav-from and partner id.
        UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch).run {
            set(UsageEvent.CommonEventData.type, "cover")
            set(UsageEvent.CommonEventData.success, 1)
            set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.unknown)
            set(UsageEvent.CommonEventData.nav_from, FirstLaunchCoverActivity.navFromOf(activity))
            set(UsageEvent.CommonEventData.partner_id, FirstLaunchCoverActivity.partnerIdOf(activity))
            // Called last, after every field has been set on the event.
            submit()
        }

        TopicPickerActivity.start(activity)
    }
}
