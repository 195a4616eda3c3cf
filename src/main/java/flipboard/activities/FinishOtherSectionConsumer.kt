/*
 * Finishes each visited SectionActivity except the one held by the parent action, so the starting
 * activity stays open.
 */
package flipboard.activities

import flipboard.util.ActivityAction

internal class FinishOtherSectionConsumer(
    private val parent: FinishOtherActivitiesAction
) : ActivityAction<SectionActivity>
{
    override fun perform(activity: SectionActivity)
    {
        if (activity != parent.activity) {
            activity.finish()
        }
    }
}
