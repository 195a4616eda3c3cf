package flipboard.service

/** Listeners of (item id, playing) changes of the audio player; the id is empty once nothing is loaded. */
class AudioStateBus {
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
