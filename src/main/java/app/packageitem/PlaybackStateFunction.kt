/*
 * Function object that forwards each (id, playing) callback unchanged to the owner's
 * onPlaybackStateChanged.
 */
package app.packageitem

internal class PlaybackStateFunction(
    private val owner: PackagePostViewHolder
) : (String, Boolean) -> Unit {

    override fun invoke(id: String, playing: Boolean) {
        owner.onPlaybackStateChanged(id, playing)
    }
}
