/*
 * Fragment whose whole view is one text view on a light background, showing describe(template) for
 * the template passed in.
 */
package flipboard.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import flipboard.app.R
import app.ui.describe
import flipboard.gui.FLStaticTextView
import flipboard.model.SectionPageTemplate

/**
 * The template is passed through the constructor instead of a Bundle, which the ValidFragment lint
 * check flags, so that check is suppressed.
 */
@SuppressLint("ValidFragment")
class TemplateDescriptionFragment(private val template: SectionPageTemplate) : LifecycleFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): FLStaticTextView {
        val tv = FLStaticTextView(inflater.context)
        tv.setBackgroundResource(R.color.background_light)
        tv.text = describe(template)
        return tv
    }
}
