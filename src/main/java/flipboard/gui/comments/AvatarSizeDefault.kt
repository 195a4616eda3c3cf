package flipboard.gui.comments

import flipboard.app.R

/**
 * The avatar size used until one is set: the recommended user avatar size.
 */
internal class AvatarSizeDefault(private val view: OverlappingFacePileView) : () -> Int {
    override fun invoke(): Int = view.resources.getDimensionPixelSize(R.dimen.recommended_user_avatar_size)
}
