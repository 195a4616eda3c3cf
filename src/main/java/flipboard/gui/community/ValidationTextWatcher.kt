/*
 * Re-evaluates the join view's button through updateJoinButton after every text edit.
 */
package flipboard.gui.community

import android.text.Editable
import flipboard.gui.SimpleTextWatcher

internal class ValidationTextWatcher(private val owner: CommunityGroupJoinView) : SimpleTextWatcher() {

    override fun afterTextChanged(s: Editable) {
        owner.updateJoinButton()
    }
}
