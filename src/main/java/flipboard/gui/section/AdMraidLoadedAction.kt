/*
 * Completes a deferred MRAID placement by storing the holder and placing it in sequence.
 */
package flipboard.gui.section

internal class AdMraidLoadedAction(private val owner: AdLoadedAction) : Function0<Unit> {
    override fun invoke() {
        SectionPaginator.setAdHolder(owner.owner, owner.holder)
        SectionPaginator.placeAdInSequence(owner.owner)
    }
}
