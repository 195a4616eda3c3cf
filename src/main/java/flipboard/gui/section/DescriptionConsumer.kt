package flipboard.gui.section

import io.reactivex.functions.Consumer

/**
 * Shows a text as the switcher header's description.
 */
internal class DescriptionConsumer(private val switcher: FastSectionSwitcher) : Consumer<CharSequence> {
    override fun accept(text: CharSequence) {
        switcher.header.setDescription(text)
    }
}
