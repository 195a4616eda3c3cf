/*
 * Builds a two-page first-run pager: page 0 is a cover with sign-in and logo actions, and page 1
 * is a grid for picking categories with a done button. Both page views are inflated and wired once
 * in init. After that, instantiateItem and destroyItem only attach and detach those same views.
 * Since the returned item is the view itself, isViewFromObject can compare by identity. Callers
 * turn the done button on or off through setDoneEnabled as the selection changes.
 */
package flipboard.gui.firstrun

import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.app.R
import flipboard.activities.FlipboardActivity
import flipboard.flip.BasePagerAdapter
import flipboard.gui.FLButton
import flipboard.gui.FLTextView
import flipboard.gui.section.AvatarLoader
import flipboard.model.ConfigFirstLaunch
import flipboard.service.FlipboardManager

class FirstRunPagerAdapter(activity: FlipboardActivity,
                           configFirstLaunch: ConfigFirstLaunch,
                           loginClicked: View.OnClickListener,
                           onDoneClickListener: View.OnClickListener,
                           onTileClickListener: View.OnClickListener,
                           onLogoClickListener:View.OnClickListener) : BasePagerAdapter() {

    /**
     * Built once and kept for the adapter's lifetime, so the same instance is re-added each time
     * the pager instantiates page 0.
     */
    private val coverView: View

    private val categoryView: View
    private val doneButton: FLButton

    init {
        coverView = View.inflate(activity, R.layout.first_launch_cover_categories, null)
        // The sign-in view is looked up as nullable, and it is underlined only when the layout
        // contains it.
        val signIn = coverView.findViewById<View>(R.id.first_launch_cover_sign_in) as TextView?
        if (signIn != null) {
            signIn.paintFlags = signIn.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
        coverView.findViewById<View>(R.id.first_launch_cover_swipe_or_sign_in).setOnClickListener(loginClicked)
        coverView.findViewById<View>(R.id.first_launch_flipboard_logo).setOnClickListener(onLogoClickListener)

        categoryView = View.inflate(activity, R.layout.first_run_pick_categories, null)
        doneButton = categoryView.findViewById(R.id.first_run_done_button)
        val categoriesGrid: SelectCategoriesGrid = categoryView.findViewById(R.id.first_run_categories_grid)
        doneButton.setOnClickListener(onDoneClickListener)

        // When more first-run steps follow, the button reads as "next"; otherwise it keeps the
        // label from the layout.
        if (FlipboardManager.instance.hasMoreFirstRunSteps()) {
            doneButton.setText(R.string.next_button)
        }

        doneButton.visibility = View.VISIBLE

        val termsText: FLTextView = categoryView.findViewById(R.id.first_run_terms)
        termsText.visibility = View.VISIBLE
        AvatarLoader.setupTermsText(termsText, "firstlaunch")

        // A tile starts selected when its category is already in the manager's selected first-run
        // sections, matched with contains.
        val alreadySelectedCategories = FlipboardManager.instance.selectedFirstRunSections
        for (category in configFirstLaunch.SectionsToChooseFrom) {
            categoriesGrid.addCategoryTile(category, alreadySelectedCategories.contains(category), onTileClickListener)
        }
    }

    fun setDoneEnabled(enabled: Boolean) {
        doneButton.isEnabled = enabled
    }

    /**
     * Must stay in step with the two branches in instantiateItem and destroyItem; any other
     * position throws there.
     */
    private val pageCount = 2


    override fun getCount(): Int {
        return pageCount
    }

    /**
     * Returns the prebuilt view rather than a new one, so swiping back and forth reuses the same
     * state.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View
        when (position) {
            0 -> view = coverView
            1 -> view = categoryView
            else -> throw IllegalArgumentException("Index out of range: " + position)
        }
        container.addView(view)
        return view
    }


    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        when (position) {
            0 -> container.removeView(coverView)
            1 -> container.removeView(categoryView)
            else -> throw IllegalArgumentException("Index out of range: " + position)
        }
    }

    /**
     * Identity holds because instantiateItem returns the page view itself as the item.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    companion object
}
