/*
 * Lazy initializer that builds a back-press listener wired to the held TopicCustomizeController
 * through this provider.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity

/**
 * back press listener provider
 *
 */
internal class BackPressListenerProvider(val owner: TopicCustomizeController) : () -> FlipboardActivity.OnBackPressedListener {

    override fun invoke(): FlipboardActivity.OnBackPressedListener {
        return BackPressedClickListener(this)
    }
}
