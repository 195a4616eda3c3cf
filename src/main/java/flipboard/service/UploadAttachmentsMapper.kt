/*
 * Turns the response of an issue creation into one upload of that issue's attachments, then into
 * an event describing the created issue. apply reads the screenshot from its content URI first and
 * turns any failure into a message rather than an error. It then sends all the attachment parts in
 * one call and maps its result to the event. Parts are JSON or plain text; a missing value becomes
 * the JSON literal null or an empty text.
 */
package flipboard.service

import android.net.Uri
import app.experiments.ExperimentManager
import app.json.GsonHelper
import io.reactivex.Observable
import io.reactivex.functions.Function
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Attaches what helps to understand the report to the created issue: the screens visited, the
 * section and item shown, the user's state and settings, the last API requests, the screenshot,
 * the experiments, the network state and the config. The screenshot is left out when it can't be
 * read, and the event says why.
 */
internal class UploadAttachmentsMapper(private val issue: JiraClient.Issue,
                                       private val section: Section?,
                                       private val screenshotUri: Uri?) : Function<JiraClient.IssueResponse, Observable<JiraClient.JiraEvent>> {

    private val json = MediaType.parse("application/json")
    private val text = MediaType.parse("text/plain")

    override fun apply(response: JiraClient.IssueResponse): Observable<JiraClient.JiraEvent> {
        val manager = FlipboardManager.instance
        val user = manager.user

        var screenshotError: String? = null
        // With no URI or an unreadable one, screenshotBytes is null and screenshotError holds the
        // reason; the image part is then passed as null.
        val screenshotBytes: ByteArray? = if (screenshotUri == null) {
            screenshotError = "there is no screenshot"
            null
        } else {
            try {
                // A null stream from the resolver is turned into an exception, so the catch below
                // records a reason.
                manager.appContext.contentResolver.openInputStream(screenshotUri)?.use { it.readBytes() }
                        ?: throw IllegalStateException("the screenshot can't be opened")
            } catch (e: Exception) {
                // An exception without a message falls back to its toString, so this branch always
                // leaves some text.
                screenshotError = e.message ?: e.toString()
                null
            }
        }

        val sectionInfo = if (section == null) null else mapOf("remoteId" to section.remoteId, "sectionId" to section.sectionId)
        val networkInfo = manager.networkManager2.let {
            mapOf("type" to it.networkType, "connected" to it.isConnected(), "wifi" to it.isWifi, "paused" to it.isPaused,
                    "mobileData" to it.mobileDataSetting)
        }

        // The event's screenshot flag is true only when bytes were read.
        return JiraClient.getClient().attachments(response.key,
                jsonPart(manager.crashInfo.breadcrumbs),
                jsonPart(sectionInfo),
                textPart(issue.groupData),
                textPart(issue.itemData),
                jsonPart(user.userState),
                jsonPart(manager.sharedPreferences.all),
                jsonPart(globalUserSharedPrefs.all),
                jsonPart(user.sections.map { it.remoteId }),
                jsonPart(UrlTracker.recentUrls),
                screenshotBytes?.let { RequestBody.create(MediaType.parse("image/jpeg"), it) },
                textPart(ExperimentManager.getActiveExperiments()),
                jsonPart(networkInfo),
                jsonPart(ConfigStore.config))
                .map { _ ->
                    JiraClient.JiraEvent(response.key, "https://tracker.example/browse/" + response.key, true,
                            "Created issue " + response.key, screenshotBytes != null, issue.fields.reporter?.name, screenshotError)
                }
    }

    /**
     * If GsonHelper gives null, the part's body is the text null.
     */
    private fun jsonPart(value: Any?): RequestBody = RequestBody.create(json, GsonHelper.toJson(value) ?: "null")

    private fun textPart(value: String?): RequestBody = RequestBody.create(text, value ?: "")
}
