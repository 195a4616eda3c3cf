package flipboard.gui.section

import io.reactivex.functions.Consumer

/**
 * Shows the profile's username and follower count under its name in the switcher header.
 */
internal class ProfileSubtitleConsumer(private val switcher: FastSectionSwitcher) : Consumer<CharSequence> {
    override fun accept(text: CharSequence) {
        switcher.header.setDescription(text)
    }
}
