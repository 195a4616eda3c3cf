package flipboard.service

import io.reactivex.functions.Action

/**
 * Clears the section's update state unless the end-of-stream item did (a fetch started since keeps
 * its in-progress state). The flag guards only the END_UPDATE notice and
 * the FetchEnded event.
 */
internal class SectionRefreshFinisher(val section: Section, val state: UpdateFlag) : Action {
    override fun run() {
        if (!state.isComplete) {
            section.endUpdate()
            section.setUpdating(false)
        }

        /* Announce the end of the update only once */
        if (!state.get()) {
            section.notifyObservers(Section.Message.END_UPDATE, true)
            section.getItemEvents().post(Section.SectionItemEvent.FetchEnded(false))
            state.set(true)
        }
    }
}
