package app.abtesting.experiments

import app.experiments.groups.TopicsExperiment

/** The experiment values the onboarding screens read. */
object ExperimentsHolder {

    /** The topic list test group of this user; null when the user is in none. */
    @JvmStatic
    fun clientTestGroupId(): Int? = TopicsExperiment.getClientTestGroupId()

    /** How many topics the user must pick before going on. */
    @JvmStatic
    fun minSelectedTopics(): Int = TopicsExperiment.getMinSelectedTopics2()
}
