/*
 * Assigns the current user to one of four client test groups for test 458 and records the
 * assignment through ExperimentManager. A group is chosen only outside verbose logging, briefing
 * and tablets, and each read of clientTestGroupNumber repeats the assignment.
 */
package app.experiments.groups

import app.experiments.BucketAssigner
import app.experiments.ExperimentManager
import flipboard.service.FlipboardManager

object ClientTestGroupExperiment {

    private const val CLIENT_TEST_ID = 458

    @Suppress("unused")
    private enum class TestGroup(val lowerBound: Int, val upperBound: Int, val groupId: Int, val clientTestGroup: Int) {
        TEST_GROUP_1(1, 10, 1, 1),
        TEST_GROUP_2(11, 20, 2, 2),
        TEST_GROUP_3(21, 30, 3, 3),
        TEST_GROUP_4(31, 40, 4, 4)
    }

    private fun assignClientTestGroup(): TestGroup? {
        // Skip this test with verbose logging, in briefing and on tablets.
        if (FlipboardManager.verboseLogging || FlipboardManager.instance.isInBriefing || FlipboardManager.instance.isTablet) {
            return null
        }

        val touchID = FlipboardManager.instance.currentTouch
        // The first group, in declaration order, whose bounds match on the 100 scale wins. The
        // bounds cover only 1 to 40, so a touch id that falls in none of them gets null.
        for (testGroup in TestGroup.values()) {
            if (BucketAssigner.isInBucket(CLIENT_TEST_ID, touchID, 100, testGroup.lowerBound, testGroup.upperBound)) {
                // assign group to user.
                ExperimentManager.addClientExperiment(CLIENT_TEST_ID.toString(), testGroup.groupId.toString())
                // Records "458_1" for the first group, for example; repeated calls leave the
                // stored list unchanged.
                return testGroup
            }
        }

        return null
    }

    @JvmStatic
    fun getClientTestGroupNumber(): Int? = clientTestGroupNumber

    val clientTestGroupNumber: Int?
        @JvmName("clientTestGroupNumberProperty") get() {
            val forcedTestGroup = getForcedClientGroup()
            val assignedTestGroup = forcedTestGroup ?: assignClientTestGroup()

            return assignedTestGroup?.clientTestGroup
        }

    private fun getForcedClientGroup(): TestGroup? {
        // to adjust client test group for development.
        return null
    }

}
