/*
 * Lets a value through only while the presenter's paginator reports ready; the value itself is not
 * examined.
 */
package flipboard.gui.section

internal class SectionReadyFilter(private val owner: SectionPresenter)
    : io.reactivex.functions.Predicate<Any> {
    override fun test(it: Any): Boolean =  owner.paginator.isReady()
}
