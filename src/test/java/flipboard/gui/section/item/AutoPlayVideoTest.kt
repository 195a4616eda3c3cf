/*
 * Checks when a video story in a feed plays by itself. connect sets the active network type and
 * broadcasts the change. openFeedWithAVideo then publishes a video as the section's first item,
 * registers its clip with ShadowMediaPlayer, opens the section and returns the shown video item.
 * On Wi-Fi, given a surface, the video reports Playing at zero volume. With the autoplay setting
 * tapped, or on mobile data, the video view stays hidden and the play button shows. Each test sets
 * the network before opening the feed.
 */
package flipboard.gui.section.item

import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import flipboard.gui.FLFlippableVideoView
import flipboard.gui.section.SectionNavigator
import flipboard.testing.AppDriver
import flipboard.testing.StandIn
import flipboard.testing.openSettings
import flipboard.testing.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.util.DataSource

/** Video stories play by themselves in a feed, muted, on Wi-Fi; on mobile data they wait for a tap. */
@RunWith(RobolectricTestRunner::class)
class AutoPlayVideoTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * One URL serves as both the item's media and the data source registered for the media player.
     */
    private val clip = "https://video.example/juggle-clip.mp4"

    private fun connect(type: Int) {
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Connected and available, with the given type and a subtype of 0.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
        // The broadcast announces the change, and AppDriver.idle then runs whatever it queued on
        // the main thread.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        AppDriver.idle()
    }

    /** Opens a feed whose first story is a video, and returns the video's view. */
    private fun openFeedWithAVideo(): AutoPlayVideoItemView {
        StandIn.publish("topic/technology", "video-1", "video", "Robots learn to juggle", clip)
        // The first item of the section's items array gets an h264URL equal to the clip.
        StandIn.server.sections.getValue("topic/technology").getAsJsonArray("items")[0].asJsonObject.addProperty("h264URL", clip)
        // The clip is registered with a duration of 30,000 ms and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), ShadowMediaPlayer.MediaInfo(30_000, 0))
        SectionNavigator.forSectionId("topic/technology").openSection(app, "test")
        val feed = AppDriver.start(shadowOf(app).nextStartedActivity)
        // Only a shown AutoPlayVideoItemView counts, so hidden ones in the window are skipped.
        fun video() = AppDriver.views(feed.window.decorView).firstOrNull { it is AutoPlayVideoItemView && it.isShown } as AutoPlayVideoItemView?
        assertTrue(AppDriver.waitUntil { video() != null })
        return video()!!
    }

    @Test
    fun onWifiAVideoStoryPlaysMuted() {
        connect(ConnectivityManager.TYPE_WIFI)
        val item = openFeedWithAVideo()
        val video = AppDriver.views(item).first { it is FLFlippableVideoView } as FLFlippableVideoView
        assertTrue(video.isShown)
        val states = ArrayList<FLFlippableVideoView.Message>()
        // States are collected from the subscription on, so the wait below sees what follows the
        // surface call.
        video.videoStateObservable.subscribe { states.add(it.message) }
        // The screen gives the video its surface.
        video.onSurfaceTextureAvailable(SurfaceTexture(0), 640, 360)
        assertTrue(AppDriver.waitUntil { FLFlippableVideoView.Message.Playing in states })
        // The player sits in a private field and is read by reflection, so its shadow's volume can
        // be checked.
        val player = FLFlippableVideoView::class.java.getDeclaredField("player").apply { isAccessible = true }.get(video) as MediaPlayer
        // A left volume of exactly zero, with no tolerance, is what counts as muted.
        assertEquals(0f, shadowOf(player).leftVolume, 0f)
    }

    @Test
    fun withAutoplayTurnedOffInTheAdvancedSettingsAVideoStoryWaitsForATapOnWifi() {
        connect(ConnectivityManager.TYPE_WIFI)
        // A single tap on the setting on settings page 2 must leave autoplay off for this test.
        openSettings(2).tap("pref_key_autoplay_video_in_feeds")

        val item = openFeedWithAVideo()
        // With autoplay off the video view is hidden and the play button is visible.
        assertFalse(AppDriver.views(item).first { it is FLFlippableVideoView }.isShown)
        assertEquals(View.VISIBLE, AppDriver.views(item).first { it.id == flipboard.app.R.id.autoplay_play_button }.visibility)
    }

    @Test
    fun onMobileDataAVideoStoryWaitsForATap() {
        connect(ConnectivityManager.TYPE_MOBILE)
        val item = openFeedWithAVideo()
        val video = AppDriver.views(item).first { it is FLFlippableVideoView }
        // On mobile data the video view stays hidden, as with autoplay off, and the play button
        // shows.
        assertFalse(video.isShown)
        val playButton = AppDriver.views(item).first { it.id == flipboard.app.R.id.autoplay_play_button }
        assertEquals(View.VISIBLE, playButton.visibility)
    }
}
