/*
 * Presents an empty placeholder page for GenericActivity: the generic_empty layout is inflated
 * once at construction and returned on every getView call, with a fixed nav-from tag and a blank
 * title.
 */
package flipboard.activities

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import flipboard.app.R

class EmptyGenericPresenter internal constructor(val activity: GenericActivity) : GenericActivity.GenericPresenter
{
    private val navFrom: String = "empty_generic_presenter"

    @SuppressLint("InflateParams")
    private val view: View = LayoutInflater.from(activity).inflate(R.layout.generic_empty, null)

    override fun getNavFrom(): String? = navFrom

    override fun getView(): View = view

    // A blank title keeps the toolbar's own title.
    override fun getTitle(): String = ""
}
