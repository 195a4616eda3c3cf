/*
 * Takes content shared from another app and turns it into one item for the flip composer. onCreate
 * looks for a URL in EXTRA_TEXT and for a local file path from EXTRA_STREAM. A stream with no path
 * is copied into the cache, a web path is turned into text, and a plain text file is read as text.
 * With neither a URL nor a usable local path, onCreate shows an error and finishes. Otherwise it
 * asks for login if needed and then calls share, which builds the FeedItem, and shareItem, which
 * opens a FlipComposer in the transparent bottom sheet.
 */
package flipboard.activities

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import flipboard.app.R
import app.usage.FlipUsageEvents
import app.util.AndroidUtil
import app.util.getMimeType
import com.flipboard.bottomsheet.BottomSheetLayout
import flipboard.gui.FlipComposer
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.AccountHelper
import flipboard.util.UriUtil
import okio.Okio
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.IOException

class ShareActivity : FlipboardActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // A finishing activity stops right after super.onCreate.
        if (isFinishing) {
            return
        }

        val intent = this.intent
        val bundle = intent.extras
        if (bundle != null) {
            setTranslucentStatusBar(true)
            // The composer is shown in the bottom sheet, which setContentView only creates when
            // it is enabled.
            setBottomSheetEnabled(true)
            // An empty View is set because the visible content is the composer in the bottom
            // sheet.
            setContentView(View(this))
            this.bottomSheet.setBackgroundColor(Color.TRANSPARENT)
            this.bottomSheet.setDefaultViewTransformer(null)
            // Only set when the caller named a section; otherwise the composer gets null.
            val section = if (bundle.containsKey("extra_section_id")) {
                flipboardManager.user.findSectionById(bundle.getString("extra_section_id"))
            } else {
                null
            }
            // Defaults to "other_app" when the caller did not say where the share came from.
            val from = bundle.getString("flipboard.extra.navigating.from", "other_app")
            var url: String? = null
            var text = bundle.getString(Intent.EXTRA_TEXT)
            val uriObject = bundle.get(Intent.EXTRA_STREAM)
            var uri: Uri? = null
            // EXTRA_STREAM is only used when it is a Uri; any other type is ignored.
            if (uriObject is Uri) {
                uri = uriObject
            }

            activityLog.info("User wants to share this text: " + text)
            activityLog.info("and these are the extras %s", bundle)
            var localImageUrl: String? = null
            if (uri != null) {
                activityLog.info("User wants to share this URI: %s", uri)
                // First tries to resolve the Uri to a file path; null means no path was found.
                localImageUrl = UriUtil.getPath(uri, this)
                if (localImageUrl == null) {
                    try {
                        // With no path, the stream is copied to cacheDir/temp_file and that file's
                        // path is used; each such share overwrites the same file. A failure is
                        // only logged and leaves localImageUrl null.
                        contentResolver.openFileDescriptor(uri, "r")?.use { descriptor ->
                        Okio.buffer(Okio.source(FileInputStream(descriptor.fileDescriptor))).use { source ->
                            val temporaryImageFile = File(cacheDir, "temp_file")
                            Okio.buffer(Okio.sink(temporaryImageFile)).use { sink ->
                                sink.writeAll(source)
                                // Assigned inside the sink block, so it is set only after writeAll
                                // returns without throwing.
                                localImageUrl = temporaryImageFile.absolutePath
                            }
                        }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (localImageUrl.startsWith("http://") || localImageUrl.startsWith("https://")) {
                    // A web address is treated as shared text, so the URL search below picks it up
                    // instead of an image.
                    text = localImageUrl
                    localImageUrl = null
                } else if (isInsideAppDataDir(File(localImageUrl))) {
                    activityLog.info("Not sharing a file from the app's own data directory: %s", localImageUrl)
                    localImageUrl = null
                } else {
                    val imageFile = File(localImageUrl)
                    val type = getMimeType(imageFile)
                    // The match ignores case and is a prefix match, so "TEXT/PLAIN; charset=utf-8"
                    // also counts.
                    if (type != null && type.startsWith("text/plain", true)) {
                        activityLog.info("User wants to share a text file, trying to read it: %s", localImageUrl)
                        // If the single read fills all 10000 slots, the last slot becomes '…'. For
                        // example, a 12000-character file becomes its first 9999 characters plus
                        // '…'.
                        val buffer = CharArray(10000)
                        try {
                            BufferedReader(FileReader(imageFile)).use {
                                val hasData = it.read(buffer, 0, 10000)
                                // If there was something left in the file, cut it off
                                if (hasData == buffer.size) {
                                    buffer[buffer.lastIndex] = '…'
                                }
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        // This text replaces EXTRA_TEXT, and the file is no longer shared as an
                        // image.
                        text = String(buffer)
                        localImageUrl = null
                    } else {
                        activityLog.info("User wants to share this image: %s", localImageUrl)
                    }
                }
            }
            if (text != null) {
                // Only the first URL found in the text is shared; the rest of the text is not
                // passed on.
                val urls = AndroidUtil.getUrlsFromText(text, 0)
                url = urls.firstOrNull()
            }

            if (url == null) {
                if (localImageUrl == null) {
                    toaster.show(getString(R.string.flip_error_generic))
                    finish()
                    return
                }
                val uri = Uri.parse(localImageUrl)
                if (!uri.isRelative) {
                    toaster.show(getString(R.string.flip_error_generic))
                    finish()
                    return
                }
            }

            // When login is needed, sharing waits for the login result, and the activity finishes
            // if login is not completed.
            if (AccountHelper.needsLogin()) {
                AccountLoginActivity.startLogin(this, "flip_compose", SignIn(null)) { loggedIn ->
                    if (loggedIn) {
                        share(section, localImageUrl, url, from)
                    } else {
                        finish()
                    }
                }

            } else {
                share(section, localImageUrl, url, from)
            }

        }
    }

    override fun getScreenName() = "share"

    /**
     * Canonical paths resolve symlinks and .. segments before the prefix check. The separator
     * keeps /data/user/0/app from matching /data/user/0/app2. If either path cannot be resolved,
     * the file is treated as inside.
     */
    private fun isInsideAppDataDir(file: File): Boolean {
        return try {
            val dataDir = File(applicationInfo.dataDir).canonicalPath
            val path = file.canonicalPath
            path == dataDir || path.startsWith(dataDir + File.separator)
        } catch (e: IOException) {
            true
        }
    }

    private fun share(section: Section?, localImageUrl: String?, url: String?, navFrom: String) {
        // A URL always wins over a local path; only the local-path case is marked as an image.
        val localPhotoItem: FeedItem
        if (url != null) {
            localPhotoItem = FeedItem()
            localPhotoItem.sourceURL = url
        } else {
            localPhotoItem = FeedItem()
            localPhotoItem.sourceURL = localImageUrl
            localPhotoItem.type = "image"
        }
        shareItem(section, localPhotoItem, navFrom)
    }

    private fun shareItem(section: Section?, item: FeedItem, from: String) {
        // sourceURL is null only when share got neither a URL nor a path, and then only an error
        // toast is shown.
        if (item.sourceURL != null) {
            // Sends a usage event with the section's meta, or null without a section, and the
            // source, before the composer opens.
            FlipUsageEvents.create(section?.meta, from).submit()
            // The composer is shown in the sheet by a Runnable posted to it, so it appears only
            // after the current main-thread work.
            val composer = FlipComposer(this, section, item, null, from, ShareFlipFinishedListener(this))
            composer.setOnBeganEditingCaptionListener(ShareCaptionListener(this))
            // Dismissing the sheet finishes the activity.
            this.bottomSheet.addOnSheetStateChangeListener(ShareSheetStateListener(this))
            (this.bottomSheet).post(ShareSheetShowRunnable(this, composer))
        } else {
            toaster.show(getString(R.string.flip_error_generic))
        }
    }

    private inner class CaptionListener : FlipComposer.OnBeganEditingCaptionListener {

        override fun onBeganEditingCaption() {
            this@ShareActivity.bottomSheet.expandSheet()
        }
    }

    /**
     * Finishes the ShareActivity once the bottom sheet has been hidden.
     */
    private inner class SheetStateListener : BottomSheetLayout.OnSheetStateChangeListener {
        override fun onSheetStateChanged(state: BottomSheetLayout.State) {
            if (state == BottomSheetLayout.State.HIDDEN) {
                finish()
            }
        }
    }

    /**
     * Finishes the ShareActivity when the user has completed a flip.
     */
    private inner class FlipFinishedListener : FlipComposer.OnFlipFinishedListener {
        override fun onFlipFinished() {
            FlipboardManager.instance.postToMainThread {
                finish()
            }
        }
    }

    private inner class ShowRunnable(private val view: View) : Runnable {
        override fun run() {
            this@ShareActivity.bottomSheet.showWithSheetView(view)
        }
    }
}
