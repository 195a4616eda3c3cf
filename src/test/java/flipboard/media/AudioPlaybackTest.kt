/*
 * Plays an audio item from the technology feed through the app's media playback service. Three
 * shadows route media session calls that Robolectric does not connect. SessionCallbacks records
 * the callback and handler a session registers, along with the metadata it sets. SessionControls
 * posts each transport command to that callback on its handler, and SessionMetadata returns the
 * recorded metadata to controllers. The test binds the service, taps play, pause and play again,
 * checks the icon and the notification, then stops the screen and counts the playback usage events
 * sent.
 */
package flipboard.media

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaBrowserServiceCompat
import android.widget.ImageView
import flipboard.activities.TopicPickerActivity
import flipboard.app.R
import flipboard.gui.section.SectionNavigator
import flipboard.service.ConfigStore
import flipboard.testing.AppDriver
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import standin.api.usageEvents

/** Audio items play in the background, with a media notification. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AudioPlaybackTest.SessionCallbacks::class, AudioPlaybackTest.SessionControls::class, AudioPlaybackTest.SessionMetadata::class])
class AudioPlaybackTest {
    /**
     * The system's media session service, which Robolectric leaves out: it hands a controller's
     * transport controls to the session's callback, on the session's thread, and the session's
     * metadata to its controllers.
     */
    @Implements(MediaSession::class)
    class SessionCallbacks {
        /**
         * Keeps only the latest callback, and a null callback clears it; without a handler,
         * commands run on the main looper.
         */
        @Implementation
        fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
            session = callback?.let { it to (handler ?: Handler(Looper.getMainLooper())) }
        }

        @Implementation
        fun setMetadata(metadata: MediaMetadata?) {
            // Stored statically, so every controller sees the metadata that any session set last.
            SessionCallbacks.metadata = metadata
        }

        companion object {
            /**
             * Static state shared by every shadow instance, so only one session is tracked at a
             * time.
             */
            var session: Pair<MediaSession.Callback, Handler>? = null
            var metadata: MediaMetadata? = null

            /**
             * Robolectric calls this between tests, so a session from an earlier test receives no
             * commands.
             */
            @Resetter
            @JvmStatic
            fun reset() {
                session = null
                metadata = null
            }

            fun send(command: MediaSession.Callback.() -> Unit) {
                // Posts the command instead of calling it, so it runs on the session's handler;
                // with no callback registered, the command is dropped.
                session?.let { (callback, handler) -> handler.post { callback.command() } }
            }
        }
    }

    @Implements(MediaController::class)
    class SessionMetadata : ShadowMediaController() {
        @Implementation
        override fun getMetadata(): MediaMetadata? = SessionCallbacks.metadata
    }

    @Implements(MediaController.TransportControls::class)
    class SessionControls {
        /**
         * Each control returns once the command is posted; the session sees the command only when
         * its looper runs.
         */
        @Implementation fun play() = SessionCallbacks.send { onPlay() }
        @Implementation fun pause() = SessionCallbacks.send { onPause() }
        @Implementation fun stop() = SessionCallbacks.send { onStop() }
        @Implementation fun playFromUri(uri: Uri, extras: Bundle?) = SessionCallbacks.send { onPlayFromUri(uri, extras) }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** A tap on an audio story's play button plays it with a media notification, a second tap pauses it; one playback event for the story. */
    @Test
    fun anAudioStoryPlaysWithANotificationAndPausesOnASecondTap() {
        val url = "https://audio.example/episode-12.mp3"
        StandIn.publish("topic/technology", "audio-1", "audio", "The chip shortage, explained", "https://audio.example/episode-12")
        // Adds audioURL to the item at index 0 of the section's items, which is where the test
        // expects the published item to be.
        StandIn.server.sections.getValue("topic/technology").getAsJsonArray("items")[0].asJsonObject.addProperty("audioURL", url)
        // Registers the URL with the shadow player as 600000 ms (ten minutes) long with no
        // preparation delay, so preparing it succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(600_000, 0))
        // The system binds the app's media browser to its playback service.
        val serviceIntent = Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)
        val service = Robolectric.buildService(MediaPlaybackService::class.java, serviceIntent).create().get()
        // Makes bindService for the service's component return the binder from onBind, as the
        // system does when it binds the media browser.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaPlaybackService::class.java), service.onBind(serviceIntent))

        SectionNavigator.forSectionId("topic/technology").openSection(app, "test")
        // controllerFor and then show keeps the activity controller, so the screen can be paused
        // and stopped later.
        val screen = AppDriver.controllerFor(shadowOf(app).nextStartedActivity)
        val feed = AppDriver.show(screen)
        assertTrue(AppDriver.waitUntil { "The chip shortage, explained" in AppDriver.texts(feed) })
        // Only a shown play button counts, because the window may also hold audio_item_play views
        // that are not on screen.
        val play = AppDriver.views(feed.window.decorView).first { it.id == R.id.audio_item_play && it.isShown } as ImageView

        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        play.performClick()
        // Playback has started once the button's drawable was created from ic_pause.
        assertTrue(AppDriver.waitUntil { shadowOf(play.drawable).createdFromResId == R.drawable.ic_pause })
        // The media notification, which keeps the service in the foreground.
        val shown = notifications.allNotifications.single()
        assertEquals("The chip shortage, explained", shown.extras.getCharSequence("android.title").toString())
        // Sharing the channel of the service's foreground notification ties the shown notification
        // to the running service.
        assertEquals(shown.channelId, shadowOf(service).lastForegroundNotification.channelId)

        play.performClick()
        assertTrue(AppDriver.waitUntil { shadowOf(play.drawable).createdFromResId == R.drawable.ic_play })
        // A third tap resumes, so each tap alternates between play and pause.
        play.performClick()
        assertTrue(AppDriver.waitUntil { shadowOf(play.drawable).createdFromResId == R.drawable.ic_pause })

        // The usage events reach the metrics host once the user leaves the app: one playback.
        assertTrue(AppDriver.waitUntil { ConfigStore.config.usageV2Host != null })
        // Pausing and then stopping the screen simulates the user leaving the app.
        screen.pause().stop()
        fun playbacks() = StandIn.server.usageEvents.filter { it.get("event_action")?.asString == "playback" }
        assertTrue(AppDriver.waitUntil { playbacks().isNotEmpty() })
        // The condition is never true, so this waits a full second and lets any late duplicate
        // playback event arrive before counting.
        AppDriver.waitUntil(1_000) { false }
        // Three taps (play, pause, play) still yield exactly one playback event.
        assertEquals(1, playbacks().size)
        assertEquals("audio-1", playbacks().single().getAsJsonObject("event_data").get("item_id")?.asString)
    }
}
