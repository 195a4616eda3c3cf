package app.experiments.groups

import app.experiments.BucketAssigner
import app.experiments.ExperimentManager
import flipboard.service.FlipboardManager
import java.util.Locale

object PropTextExperiment {

    /**
     * Passed to BucketAssigner and recorded as the experiment id, e.g. "464_3".
     */
    private const val CLIENT_TEST_ID = 464

    /**
     * Manage client side groups here.
     */
    private enum class TestGroup(val lowerBound: Int, val upperBound: Int, val groupId: Int, val useNewValuePropText: Boolean) {
        /**
         * Ranges 1–25, 26–50 and 51–100 cover 1 to 100 without overlap, so at most one group
         * matches.
         */
        CONTROL_1(1, 25, 1, false),
        CONTROL_2(26, 50, 2, false),

        /**
         * Show new value prop text.
         */
        USE_NEW_VALUE_PROP_TEXT(51, 100, 3, true)
    }

    /**
     * Returns enum representing which group this user is in.
     * Returns null if the user isn't in a group, if the language isn't English or if this is a tablet.
     */
    private fun assignPropTextGroup(): TestGroup? {
        // Skip this test with verbose logging, in briefing and on tablets.
        if (FlipboardManager.verboseLogging || FlipboardManager.instance.isInBriefing || FlipboardManager.instance.isTablet) {
            return null
        }

        val language = Locale.getDefault().language
        // Only the language is compared, so any English locale such as en_GB qualifies.
        if (language != Locale.ENGLISH.language) {
            return null
        }

        val touchID = FlipboardManager.instance.currentTouch
        val testGroups = TestGroup.values()
        for (testGroup in testGroups) {
            // The first matching group wins; every call records it again through
            // addClientExperiment.
            if (BucketAssigner.isInBucket(CLIENT_TEST_ID, touchID, 100, testGroup.lowerBound, testGroup.upperBound)) {

                // assign group to user.
                ExperimentManager.addClientExperiment(CLIENT_TEST_ID.toString(), testGroup.groupId.toString())

                return testGroup
            }
        }

        return null
    }

    /**
     * Returns true if we should show new experimental value prop text in app.
     */
    fun useNewValuePropText(): Boolean = (getForcedTestGroup() ?: assignPropTextGroup())?.useNewValuePropText ?: false

    /**
     * A non-null result skips the eligibility checks and recording.
     */
    private fun getForcedTestGroup(): TestGroup? {
        // To test non-production groups, hardcode the test group here
        return null
    }
}
