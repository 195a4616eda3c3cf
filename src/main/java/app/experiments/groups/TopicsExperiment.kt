package app.experiments.groups

import app.experiments.BucketAssigner
import app.experiments.ExperimentManager
import flipboard.service.FlipboardManager
import java.util.Locale

object TopicsExperiment {

    /**
     * Passed to BucketAssigner and recorded as the experiment id, e.g. "462_4".
     */
    private const val CLIENT_TEST_ID = 462

    /**
     * Manage client side groups here.
     */
    private enum class TestGroup(val lowerBound: Int, val upperBound: Int, val groupId: Int, val minSelectedTopics: Int, val clientTestGroup: Int?) {
        /**
         * Only TOPIC_LIST_78 sets a client test group; only REQUIRE_7_OR_MORE_TOPICS raises the
         * minimum above 3.
         */
        CONTROL_1(1, 25, 1, 3, null),
        CONTROL_2(26, 50, 2, 3, null),
        REQUIRE_7_OR_MORE_TOPICS(51, 75, 3, 7, null),
        TOPIC_LIST_78(76, 100, 4, 3, 3)
    }

    /**
     * Returns enum representing which group this user is in.
     * Returns null if the user isn't in a group, if the locale isn't US or if this is a tablet.
     */
    private fun assignCountryTopicsGroup(): TestGroup? {
        // Skip this test with verbose logging, in briefing and on tablets.
        if (FlipboardManager.verboseLogging || FlipboardManager.instance.isInBriefing || FlipboardManager.instance.isTablet) {
            return null
        }

        val locale = Locale.getDefault()
        // Country and language must both match, so only en_US qualifies; es_US and en_GB do not.
        if (locale.country != Locale.US.country || locale.language != Locale.US.language) {
            return null
        }

        val touchID = FlipboardManager.instance.currentTouch
        val testGroups = TestGroup.values()
        for (testGroup in testGroups) {
            // The first matching group wins and is recorded on every call.
            if (BucketAssigner.isInBucket(CLIENT_TEST_ID, touchID, 100, testGroup.lowerBound, testGroup.upperBound)) {

                // assign group to user.
                ExperimentManager.addClientExperiment(CLIENT_TEST_ID.toString(), testGroup.groupId.toString())

                return testGroup
            }
        }

        return null
    }

    fun getClientTestGroupId(): Int? {
        // With no override, an ineligible user gets null.
        val testGroup = if (getOverrideTopicGroup() != null) getOverrideTopicGroup() else assignCountryTopicsGroup()
        return testGroup?.clientTestGroup
    }

    fun getMinSelectedTopics2(): Int {
        // Users outside any group get 3, the same minimum as the control groups.
        return (getOverrideTopicGroup() ?: assignCountryTopicsGroup())?.minSelectedTopics ?: 3
    }

    /**
     * A non-null result skips the locale and device checks and recording.
     */
    private fun getOverrideTopicGroup(): TestGroup? {
        // To test non-production groups, hardcode the test group here
        return null
    }
}
