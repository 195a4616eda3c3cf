/*
 * Function object that passes each id and playing flag unchanged to owner.onPlaybackStateChanged.
 */
package app.packageitem

internal class PlaybackStateFunctionAlt(
    private val owner: PackagePostViewHolder
) : (String, Boolean) -> Unit {

    override fun invoke(id: String, playing: Boolean) {
        owner.onPlaybackStateChanged(id, playing)
    }
}
