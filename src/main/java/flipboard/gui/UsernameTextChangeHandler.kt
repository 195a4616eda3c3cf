/*
 * On each text change it validates first, then calls the state listener, so the listener sees the
 * new state.
 */
package flipboard.gui

import io.reactivex.functions.Consumer

class UsernameTextChangeHandler(private val text: UsernameEditText) : Consumer<CharSequence> {

    override fun accept(sequence: CharSequence) {
        text.validate()
        text.getOnStateChanged().invoke()
    }

}
