package flipboard.gui

/** Forwards scroll positions to [HomeCarouselController.updateHeaderAlpha]. */
class ScrollPositionReference(private val owner: HomeCarouselController) : (Float) -> Unit {
    /**
     * Each position is forwarded unchanged and unfiltered.
     */
    override fun invoke(position: Float) = owner.updateHeaderAlpha(position)
}
