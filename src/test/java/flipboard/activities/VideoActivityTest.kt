package flipboard.activities

import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.VideoView
import app.media.MediaControllerView
import flipboard.app.R
import flipboard.flip.FlipView
import flipboard.gui.section.SectionNavigator
import flipboard.gui.section.item.StoryboardVideoItemView
import flipboard.service.FlipboardManager
import flipboard.testing.AppDriver
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.api.adState

/** The full-screen video player. */
@RunWith(RobolectricTestRunner::class)
class VideoActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun VideoActivity.controller(): MediaControllerView = AppDriver.views(window.decorView).first { it is MediaControllerView } as MediaControllerView

    /** Taps the video, as a finger does. */
    private fun VideoActivity.tapVideo() {
        val video = findViewById<VideoView>(R.id.video_view)
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        video.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        AppDriver.idle()
    }

    private fun VideoActivity.playButton() = controller().findViewById<ImageButton>(R.id.media_controller_play)

    /** The video, two minutes long once loaded. */
    private fun VideoActivity.video(): VideoView = findViewById<VideoView>(R.id.video_view).also { shadowOf(it).setDuration(120_000) }

    /** Drags the seek bar's thumb from [from] to [to] (of 1000). */
    private fun VideoActivity.seek(from: Int, to: Int) {
        val seekBar = controller().findViewById<SeekBar>(R.id.media_controller_seek_bar)
        val seeking = shadowOf(seekBar).onSeekBarChangeListener
        seekBar.progress = from
        seeking.onStartTrackingTouch(seekBar)
        seekBar.progress = to
        seeking.onProgressChanged(seekBar, to, true)
        seeking.onStopTrackingTouch(seekBar)
    }

    /** Tapping a video story in a feed plays it full screen; a tap shows the controls, which pause, play and seek it. */
    @Test
    fun aVideoStoryPlaysFullScreenWithPlayAndPause() {
        StandIn.publish("topic/technology", "video-1", "video", "Robots learn to juggle", "https://video.example/juggle.mp4")
        val player = AppDriver.openStory("topic/technology", "Robots learn to juggle") as VideoActivity
        val videoView = player.video()
        assertEquals("https://video.example/juggle.mp4", shadowOf(videoView).videoURIString)
        assertTrue(videoView.isPlaying)

        assertFalse(player.controller().isShowing)
        player.tapVideo()
        assertTrue(player.controller().isShowing)
        player.playButton().performClick()
        assertFalse(videoView.isPlaying)
        player.playButton().performClick()
        assertTrue(videoView.isPlaying)
        player.seek(0, 500)
        assertEquals(60_000, videoView.currentPosition)
    }

    /** An ad's video, tapped where the ad server placed it in a section's feed, plays full screen and reports its start (the first quartile of its playback), pause, resume and rewind to the ad server. */
    @Test
    fun anAdVideoTappedInAFeedReportsPauseResumeAndRewind() {
        FlipboardManager.instance.sharedPreferences.edit().putString("adserver_baseurl", StandIn.server.baseUrl).putString("ad_override", "harbour-cruises-film").commit()
        SectionNavigator.forSectionId("topic/world").openSection(app, "test")
        val feed = AppDriver.start(shadowOf(app).nextStartedActivity)
        val flip = feed.findViewById<FlipView>(R.id.section_flip_view)
        fun adVideo() = flip.currentView?.let { page -> AppDriver.views(page).firstOrNull { it is StoryboardVideoItemView } } as StoryboardVideoItemView?
        assertTrue(AppDriver.waitUntil(40_000) { flip.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN)); AppDriver.idle(); adVideo() != null })
        // The stand-in names the ad's item after the ad.
        val adId = adVideo()!!.item.id.removePrefix("ad-")
        adVideo()!!.findViewById<View>(R.id.storyboard_video_frame).performClick()
        val player = AppDriver.follow(feed) as VideoActivity
        assertEquals("https://video.example/harbour-cruises.mp4", shadowOf(player.video()).videoURIString)

        player.tapVideo()
        player.playButton().performClick()
        player.playButton().performClick()
        // Forward seeks are no rewind; back is.
        player.seek(100, 500)
        player.seek(500, 100)

        val metrics = StandIn.server.adState.metrics
        assertTrue(AppDriver.waitUntil { metrics.size >= 4 })
        // Each once; they reach the server in any order.
        assertEquals(listOf("start", "pause", "resume", "rewind").map { "$adId:$it" }.sorted(), metrics.sorted())
    }
}
