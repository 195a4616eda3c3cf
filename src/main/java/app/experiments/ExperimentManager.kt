/*
 * Collects the experiment groups a user belongs to and exposes them as one comma-separated list of
 * {experimentId}_{groupId} tokens. Server and flea experiment maps are reduced to token strings
 * held in memory, and server maps are also persisted as JSON. loadExperiments rebuilds both
 * strings from stored JSON, so it must run before getActiveExperiments reflects earlier sessions.
 * Client groups accumulate as a token list in preferences, Remote Config adds the values of keys
 * prefixed flab_experiment_, and updates to the in-memory strings are synchronized on this object.
 */
package app.experiments

import android.content.SharedPreferences
import app.json.GsonHelper
import app.ui.MapUtils
import app.ui.MapUtils.getBoolean
import app.ui.MapUtils.getString
import app.ui.getPrefString
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import flipboard.service.FlipboardManager
import flipboard.service.SharedPrefsProvider
import flipboard.util.CrashReporter

object ExperimentManager {

    /**
     * Groups which are saved from server experiment object. Every group has it's own identifier, which looks like {experimentId}_{groupId}.
     */
    private var serverGroups: String? = null

    /**
     * Groups from flea experiments. Every group looks like {experimentId}_{groupId}, concatenated with ,
     */
    private var fleaGroups: String? = null

    /**
     * Client side groups. Reset whenever the server groups are updated.
     */
    private var clientGroups = StringBuilder()

    /**
     * It shows group details of user for every running experiment.
     */
    @JvmStatic
    fun getActiveExperiments() :String {

        // Client tokens come from preferences, as written by addClientExperiment; the value is
        // null when nothing has been added yet.
        val experimentFromClient = FlipboardManager.instance.sharedPreferences.getString("experiments_from_client", null)

        // It is the group details of user for the experiments deployed from Firebase.
        val remoteExperiments = FirebaseRemoteConfig.getInstance().run {
                // Every Remote Config key with this prefix contributes its string value unchanged,
                // so those values must already be in token form.
                getKeysByPrefix("flab_experiment_").map {
                    this@run.getString(it)
                } }

        // The result keeps this order: client prefs, server groups, flea groups (signed-in users
        // only), in-memory client groups, then Remote Config values.
        val experimentGroups =  listOf(experimentFromClient, serverGroups, getFleaGroups(), clientGroups.toString()) + remoteExperiments

        // Null and blank sources are dropped before joining. For example, client "458_1", no
        // server groups, flea "12_3" and remote ["20_1"] give "458_1,12_3,20_1"; with no sources
        // the result is an empty string.
        return experimentGroups.filter { !it.isNullOrBlank() }.joinToString(",")

    }

    /**
     * Splits the joined string back into tokens; with no active experiments this yields a
     * one-element list holding an empty string.
     */
    @JvmStatic
    fun getActiveExperimentIds() = getActiveExperiments().split(",")

    @JvmStatic
    fun addClientExperiment(experimentId: String, groupId: String) {
        if (experimentId.isBlank() || groupId.isBlank()) {
            throw IllegalArgumentException("Experiment Id:$experimentId or group id:$groupId is null or empty")
        }

        // Each token is stored at most once. Stored "447_2" plus (458, 1) becomes "447_2,458_1",
        // while adding (447, 2) again leaves "447_2".
        var value = "${experimentId}_${groupId}"

        val experimentsFromClient = SharedPrefsProvider.globalSharedPrefs2.getPrefString("experiments_from_client")
        if (!experimentsFromClient.isNullOrBlank()) {
            // The match is on whole tokens, so a stored "447_22" does not count as "447_2".
            if (!experimentsFromClient.split(",").contains(value)) {
                value = "$experimentsFromClient,$value"
            } else {
                value = experimentsFromClient
            }
        }

        // The change is applied asynchronously.
        FlipboardManager.instance.sharedPreferences.edit()
            .putString("experiments_from_client", value)
            .apply()
    }

    @JvmStatic
    fun saveServerExperiments(experiments: Map<String, Any>?) {
        // A null map changes nothing, neither the stored JSON nor the in-memory groups.
        experiments?.let {
            FlipboardManager.instance.sharedPreferences.edit()
                .putString("experiments_from_server", GsonHelper.toJson(experiments))
                .apply()
            // The in-memory groups change at once, while the JSON write is applied asynchronously.
            updateServerGroups(experiments)
        }
    }

    /**
     *  It converts experiment jsons to Map instance and update [serverGroups] and [fleaGroups] fields.
     */
    fun loadExperiments(sharedPrefs: SharedPreferences) {

       // An absent key is skipped, leaving the matching in-memory string as it was.
       val serverExperiments = sharedPrefs.getString("experiments_from_server", null)

       serverExperiments?.let { serverExperimentsJson ->
           GsonHelper.fromJsonWithType(serverExperimentsJson, ServerExperimentsTypeToken())?.let {
               updateServerGroups(it)
           } ?: kotlin.run {
               // Stored JSON that parses to null is reported with the raw JSON attached, and the
               // groups stay unchanged.
               val exception = java.lang.RuntimeException("Experiments was null, but json was not")
               CrashReporter.reportCrash(exception, serverExperimentsJson)
           }
       }

       val fleaExperiments = sharedPrefs.getString("experiments_from_flea", null)
       fleaExperiments?.let { fleaExperimentsJson ->
           GsonHelper.fromJsonWithType(fleaExperimentsJson, FleaExperimentsTypeToken())?.let {
               updateFleaGroups(it)
           } ?: kotlin.run {
               val exception = java.lang.RuntimeException("Experiments from flea was null, but json was not")
               CrashReporter.reportCrash(exception, fleaExperimentsJson)
           }
       }
    }

    /**
     * If user is logged in, it will return the fleaGroups. Otherwise, return the null.
     */
    private fun getFleaGroups() = if (fleaGroups != null && FlipboardManager.instance.user.isSignedIn) fleaGroups else null

    private fun updateFleaGroups(experiments: Map<String, Any>) {
        synchronized(this) {

            val groupList = StringBuilder()
            // Each value is read as a nested map with optional "client_test" and "group" entries.
            // For example, {"12": {"group": "3"}, "13": {"group": "1", "client_test": true}}
            // yields "12_3".
            experiments.keys.forEach { experimentId ->
                with(MapUtils.getMap(experiments, experimentId) ) {

                    if (getBoolean("client_test", false)) {
                        // Client-test experiments are left out of the flea groups.
                        return@forEach
                    }

                    val groupId = getString("group", null)

                    // Entries without a non-blank group are skipped, so they leave no stray
                    // separator.
                    if (!groupId.isNullOrBlank()) {
                        if (groupList.isNotEmpty()) {
                            groupList.append(",")
                        }

                        groupList.append(experimentId)
                        groupList.append("_")
                        groupList.append(groupId)
                    }

                }
            }

            // When no entry qualifies, null is stored rather than an empty string, so
            // getActiveExperiments drops this source.
            fleaGroups = if (groupList.isNotEmpty()) groupList.toString() else null
        }
    }

    /**
     * It updates serverGroups field and resets clientGroups.
     */
    private fun updateServerGroups(experiments: Map<String, Any>) =

        synchronized(this) {
            val groupList = StringBuilder()
            // Client groups held in memory are discarded on every server update, even when the new
            // map is empty.
            clientGroups = StringBuilder()

            experiments.keys.forEach { experimentId ->
                with(MapUtils.getMap(experiments, experimentId)) {

                    val clientTest = getBoolean("client_test", false)

                    val groupId = getString("group", null)

                    // Uses the same filtering as the flea path: client-test entries and blank
                    // groups are left out.
                    if (!groupId.isNullOrBlank() && !clientTest) {
                        if (groupList.isNotEmpty()) {
                            groupList.append(",")
                        }

                        groupList.append(experimentId)
                        groupList.append("_")
                        groupList.append(groupId)
                    }

                }
            }

            // Replaces the previous server groups rather than merging with them; the value is null
            // when nothing qualifies.
            serverGroups = if (groupList.isNotEmpty()) groupList.toString() else null

        }
}
