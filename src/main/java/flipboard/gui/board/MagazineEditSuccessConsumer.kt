/*
 * An RxJava Consumer that logs a successful edit of the section, using the event type given at
 * construction; the emitted result is ignored.
 */
package flipboard.gui.board

import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.functions.Consumer

/**
 * Logs a successful edit of the section.
 */
internal class MagazineEditSuccessConsumer(
        private val section: Section,
        private val eventType: UsageEvent.EventDataType,
        private val navMethod: UsageEvent.MethodEventData,
        private val navFrom: String
) : Consumer<Any> {
    override fun accept(result: Any) {
        // The final 1 marks success, while EditTitleErrorListener passes 0 for a failed edit.
        MagazineActions.logMagazineEdit(section, eventType, navMethod, navFrom, 1)
    }
}
