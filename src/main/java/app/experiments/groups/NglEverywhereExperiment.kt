package app.experiments.groups

import app.experiments.BucketAssigner
import app.experiments.ExperimentManager
import flipboard.service.FlipboardManager
import flipboard.service.SharedPrefsProvider

object NglEverywhereExperiment {

    /**
     * Passed to BucketAssigner and recorded as the experiment id, e.g. "447_2".
     */
    private const val CLIENT_TEST_ID = 447

    /**
     * Manage client side groups here.
     */
    private enum class TestGroup(val lowerBound: Int, val upperBound: Int, val groupId: Int, val useNglEverywhere: Boolean) {
        /**
         * Ranges 11–80 match no group, so those users get null and NGL stays off.
         */
        COVER_AND_ADD_SELECTIONS_TO_HOME_CAROUSEL(1, 10, 1, true),
        CONTROL_1(81, 90, 2, false),
        CONTROL_2(91, 100, 3, false)
    }

    /**
     * Returns enum representing which group this user is in.
     * Returns null if the user isn't in a group, isn't eligible or if this is a tablet.
     */
    private fun assignNglGroup(): TestGroup? {
        // Skip this test in briefing and on tablets.
        if (FlipboardManager.instance.isInBriefing || FlipboardManager.instance.isTablet) {
            return null
        }

        // Eligibility comes from global prefs and is false until setEligibleForNglExperiment
        // stores true.
        if (!isEligibleForNglExperiment()) {
            return null
        }

        val touchID = FlipboardManager.instance.currentTouch
        val testGroups = TestGroup.values()
        for (testGroup in testGroups) {
            if (BucketAssigner.isInBucket(CLIENT_TEST_ID, touchID, 100, testGroup.lowerBound, testGroup.upperBound)) {

                // assign group to user.
                ExperimentManager.addClientExperiment(CLIENT_TEST_ID.toString(), testGroup.groupId.toString())

                return testGroup
            }
        }

        return null
    }

    /**
     * Returns true if NGL should be used everywhere.
     */
    fun shouldUseNglEverywhere(): Boolean {
        // Always use NGL Select on Chromebooks
        if (FlipboardManager.instance.isChromebookDevice) {
            // Chromebooks return before assignment, so no client experiment is recorded for them.
            return true
        }
        return (getOverrideNglGroup() ?: assignNglGroup())?.useNglEverywhere ?: false
    }

    private fun getOverrideNglGroup(): TestGroup? {
        // To test non-production groups, hardcode the test group here
        return null
    }

    fun setEligibleForNglExperiment(eligible: Boolean) {
        val globalPrefs = SharedPrefsProvider.globalSharedPrefs2
        // The change is applied asynchronously.
        globalPrefs.edit().putBoolean("pref_key_eligible_for_ngl_experiment", eligible).apply()
    }

    fun isEligibleForNglExperiment(): Boolean {
        val globalPrefs = SharedPrefsProvider.globalSharedPrefs2
        return globalPrefs.getBoolean("pref_key_eligible_for_ngl_experiment", false)
    }

    fun isInNglExperiment(): Boolean {
        // assignNglGroup still records the group when verbose logging makes this false; unlike the
        // other experiments, it does not check verbose logging itself.
        return assignNglGroup() != null && !FlipboardManager.verboseLogging
    }
}
