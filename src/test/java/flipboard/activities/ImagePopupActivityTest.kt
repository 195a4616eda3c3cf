package flipboard.activities

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric
import android.graphics.Color
import android.os.Environment
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.google.gson.JsonObject
import flipboard.app.R
import flipboard.gui.FLBusyView
import flipboard.gui.FLMediaView
import flipboard.gui.section.SectionNavigator
import flipboard.testing.AppDriver
import flipboard.util.ImageManager
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The full-screen image popup, opened from a story's image in its section's feed. */
@RunWith(RobolectricTestRunner::class)
class ImagePopupActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The images these tests load leave no trace in the image cache that other tests measure: its
     * files go and its journal is back to the header a new cache starts with.
     */
    @After
    fun emptyTheImageCache() {
        ImageManager.clearDownloadCache()
        val dir = ImageManager.downloadCache.directory()
        dir.listFiles()?.filter { it.name != "journal" }?.forEach { it.deleteRecursively() }
        File(dir, "journal").takeIf { it.exists() }?.let { it.writeText(it.readLines().take(5).joinToString("\n", postfix = "\n")) }
    }

    private fun open(image: String): ImagePopupActivity {
        val intent = ImagePopupActivity.createIntent(app, StandIn.server.baseUrl + image, "https://news.example/space/1", Rect(40, 100, 240, 250), Color.WHITE)
        return AppDriver.start(intent) as ImagePopupActivity
    }

    /** The section's feed and the image of its first story there. */
    private fun storyImage(): Pair<Activity, View> {
        val story = StandIn.server.sections.getValue("topic/health").getAsJsonArray("items")[0].asJsonObject
        story.add("image", JsonObject().apply { addProperty("largeURL", StandIn.server.baseUrl + "img/moon.png"); addProperty("original_width", 600); addProperty("original_height", 400) })
        SectionNavigator.forSectionId("topic/health").openSection(app, "test")
        val feed = AppDriver.start(shadowOf(app).nextStartedActivity)
        var image: View? = null
        assertTrue(AppDriver.waitUntil {
            image = AppDriver.views(feed.window.decorView).firstOrNull { it is FLMediaView && it.isShown && it.hasOnClickListeners() && it.width > 0 }
            image != null
        })
        return feed to image!!
    }

    /** Taps the image of the section's first story in its feed, as a user does; the popup it opens and where the image stood. */
    private fun tapStoryImage(): Pair<ImagePopupActivity, Rect> {
        val (feed, image) = storyImage()
        val rect = Rect().also { image.getGlobalVisibleRect(it) }
        image.performClick()
        return AppDriver.follow(feed) as ImagePopupActivity to rect
    }

    /** Lets time pass on the main thread (animations run on its clock) until the condition holds. */
    private fun passUntil(condition: () -> Boolean): Boolean = AppDriver.waitUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        condition()
    }

    private fun View.touch(action: Int, x: Float, y: Float, downTime: Long) {
        val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0)
        dispatchTouchEvent(event)
        event.recycle()
    }

    /** Two taps at one spot, 100 ms apart. */
    private fun View.doubleTap(x: Float, y: Float) {
        for (i in 0..1) {
            val down = SystemClock.uptimeMillis()
            touch(MotionEvent.ACTION_DOWN, x, y, down)
            touch(MotionEvent.ACTION_UP, x, y, down)
            if (i == 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    @Test
    fun tappingAStorysImageZoomsItInDoubleTapZoomsAndSwipingDownDismisses() {
        val (popup, rect) = tapStoryImage()
        assertTrue(passUntil { ImagePopupActivity.getPopupViewContainer(popup)?.isShowing == true })
        val container = ImagePopupActivity.getPopupViewContainer(popup)!!
        // Zoomed from the image's own size in the feed to fill the screen's width.
        val fit = popup.root.width / rect.width().toFloat()
        assertEquals(fit, container.view.scaleX, 0.001f)
        assertEquals(1f, popup.chrome.alpha, 0.001f)

        container.doubleTap(160f, 200f)
        assertTrue(passUntil { Math.abs(container.view.scaleX - 2 * fit) < 0.001f })
        container.doubleTap(160f, 200f)
        assertTrue(passUntil { Math.abs(container.view.scaleX - fit) < 0.001f })
        assertFalse(popup.isFinishing)

        val down = SystemClock.uptimeMillis()
        container.touch(MotionEvent.ACTION_DOWN, 160f, 20f, down)
        container.touch(MotionEvent.ACTION_MOVE, 160f, 220f, down)
        container.touch(MotionEvent.ACTION_MOVE, 160f, 420f, down)
        container.touch(MotionEvent.ACTION_UP, 160f, 470f, down)
        assertTrue(passUntil { popup.isFinishing })
    }

    /** The download button saves the image to Downloads and adds it to the device's gallery. */
    @Test
    fun theDownloadButtonSavesTheImageToDownloads() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val gallery = Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        val popup = open("img/moon.png")
        assertTrue(passUntil { ImagePopupActivity.getPopupViewContainer(popup)?.isShowing == true })

        popup.findViewById<View>(R.id.download_button).performClick()

        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "moon.png")
        assertTrue(passUntil { gallery.added.isNotEmpty() })
        assertEquals(saved.absolutePath, gallery.added.single().getAsString(MediaStore.Images.ImageColumns.DATA))
        assertTrue(saved.readBytes().contentEquals(java.net.URL(StandIn.server.baseUrl + "img/moon.png").readBytes()))
    }

    /** The device's media store, as an app that targets SDK 28 sees it: it takes the file's path. */
    class Gallery : ContentProvider() {
        val added = ArrayList<ContentValues>()
        override fun insert(uri: Uri, values: ContentValues?): Uri? = values?.let { added += it; Uri.withAppendedPath(uri, added.size.toString()) }
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    /** An animated image's download shows how far it has got on the story's image, as a ring. */
    @Test
    fun aDownloadInProgressShowsHowFarItHasGot() {
        val image = storyImage().second as FLMediaView
        image.setDownloadProgress(0.4f)
        val busy = AppDriver.views(image).single { it is FLBusyView } as FLBusyView
        assertTrue(busy.isShown && !busy.isIndeterminate)
        assertEquals(4000, busy.progressDrawable?.level)
    }

    @Test
    fun anImageThatCannotBeLoadedClosesThePopup() {
        val popup = open("v1/no-such-image.png")
        assertTrue(passUntil { popup.isFinishing })
        assertEquals("The image could not be loaded", ShadowToast.getTextOfLatestToast())
    }
}
