package flipboard.gui

import android.view.View

/**
 * A page of the home screen that supplies its own view.
 */
interface ContentPage {
    fun getView(): View
}
