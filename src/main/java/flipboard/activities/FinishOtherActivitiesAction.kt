/*
 * Finishes every other open SectionActivity, then removes the flag extra so the intent no longer
 * carries that request.
 */
package flipboard.activities

import android.content.Intent

internal class FinishOtherActivitiesAction(
    val activity: SectionActivity,
    private val intent: Intent
) : Function0<Unit>
{
    override fun invoke()
    {
        FlipboardActivity.forEachActivity(SectionActivity::class.java, FinishOtherSectionConsumer(this))

        intent.removeExtra("should_finish_other_section_activities")
    }
}
