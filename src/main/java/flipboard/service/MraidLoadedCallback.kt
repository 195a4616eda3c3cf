package flipboard.service

import io.reactivex.ObservableEmitter

/**
 * The MRAID ad's view has loaded: its holder goes downstream.
 */
internal class MraidLoadedCallback(private val owner: MraidViewEmitter,
                                   private val emitter: ObservableEmitter<AdManager2.AdHolder>) : () -> Unit {
    override fun invoke() {
        emitter.onNext(owner.adHolder)
        emitter.onComplete()
    }
}
