package flipboard.gui.board

import flipboard.model.TocSection
import flipboard.toolbox.rx.Optional
import io.reactivex.functions.Function

/**
 * A failed TOC lookup counts as "not found".
 */
internal object EmptyTocSectionFallback : Function<Throwable, Optional<TocSection>> {
    override fun apply(error: Throwable): Optional<TocSection> {
        return Optional(null)
    }
}
