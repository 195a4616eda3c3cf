package flipboard.gui.comments

/**
 * The overlap used until one is set: a third of the avatar size.
 */
internal class AvatarOverlapDefault(private val view: OverlappingFacePileView) : () -> Int {
    override fun invoke(): Int = view.avatarSize / 3
}
