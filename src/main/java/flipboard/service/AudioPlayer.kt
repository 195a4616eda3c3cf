package flipboard.service

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import flipboard.model.AudioItem
import flipboard.model.FeedItem
import flipboard.util.FlipLogger

/**
 * Plays the audio of one audio item at a time, streaming its media URL, and tells the listeners
 * of [stateBus] when an item starts or stops playing.
 */
class AudioPlayer(private val context: Context) {

    /** Listeners of (item id, playing) changes. */
    class StateBus {
        private val listeners = ArrayList<(String, Boolean) -> Unit>()

        @Synchronized
        fun subscribe(listener: (String, Boolean) -> Unit) {
            listeners.add(listener)
        }

        @Synchronized
        fun unsubscribe(listener: (String, Boolean) -> Unit) {
            listeners.remove(listener)
        }

        fun post(itemId: String, playing: Boolean) {
            val copy = synchronized(this) { ArrayList(listeners) }
            copy.forEach { it(itemId, playing) }
        }
    }

    val stateBus = StateBus()

    private val log = FlipLogger.getLogger("audio")
    private var player: MediaPlayer? = null
    private var currentItemId: String? = null
    private var playing = false

    /** The section the playing item was started from. */
    var section: Section? = null
        private set

    fun isPlaying(item: AudioItem<FeedItem>): Boolean = playing && item.id != null && item.id == currentItemId

    /** Stops whatever plays and streams the item's media URL. */
    fun play(item: AudioItem<FeedItem>, section: Section?) {
        val url = item.mediaUrl ?: return
        stop()
        this.section = section
        val itemId = item.id ?: url
        currentItemId = itemId
        val mp = MediaPlayer()
        player = mp
        mp.setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
        mp.setOnPreparedListener {
            it.start()
            setPlaying(itemId, true)
        }
        mp.setOnCompletionListener { setPlaying(itemId, false) }
        mp.setOnErrorListener { _, what, extra ->
            log.warn("audio error %s/%s for %s", what, extra, url)
            setPlaying(itemId, false)
            true
        }
        try {
            mp.setDataSource(context, android.net.Uri.parse(url))
            mp.prepareAsync()
        } catch (e: Exception) {
            log.warn("cannot play %s: %s", url, e)
            stop()
        }
    }

    fun pause() {
        val mp = player ?: return
        val itemId = currentItemId ?: return
        if (playing) {
            mp.pause()
            setPlaying(itemId, false)
        }
    }

    fun resume() {
        val mp = player ?: return
        val itemId = currentItemId ?: return
        if (!playing) {
            mp.start()
            setPlaying(itemId, true)
        }
    }

    fun stop() {
        val itemId = currentItemId
        player?.release()
        player = null
        currentItemId = null
        if (itemId != null && playing) {
            setPlaying(itemId, false)
        }
        playing = false
    }

    private fun setPlaying(itemId: String, playing: Boolean) {
        this.playing = playing
        FlipboardManager.instance.postToMainThread { stateBus.post(itemId, playing) }
    }
}
