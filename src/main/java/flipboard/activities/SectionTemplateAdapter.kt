/*
 * Lists every section page template as a row with name, description and preview drawings, adding a
 * warning to templates the current screen size cannot paginate. Availability comes from a lazily
 * computed list built by TemplateListProvider from the content view's size. Tapping a row wraps
 * the template in a TemplateDescriptionFragment and passes it to the activity's fragment
 * transaction.
 */
package flipboard.activities

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import flipboard.app.R
import flipboard.gui.FLStaticTextView
import flipboard.gui.section.SectionTemplates
import flipboard.model.SectionPageTemplate
import flipboard.service.FlipboardManager

class SectionTemplateAdapter(val activity: FlipboardActivity) : BaseAdapter(), AdapterView.OnItemClickListener {
    /**
     * All templates are listed, not only the available ones; availability changes only a row's
     * warning text and previews.
     */
    private val templates = SectionTemplates.templates
    /**
     * Computed once, on first access from getView, using the content view's width and height at
     * that moment; later size changes are not reflected.
     */
    private val availableTemplates by lazy(TemplateListProvider(this))
    private val itemSpace = activity.resources.getDimensionPixelSize(R.dimen.item_space)

    override fun getCount(): Int {
        return templates.size
    }

    override fun getItem(position: Int): SectionPageTemplate {
        return templates[position]
    }

    /**
     * The position doubles as the item id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * convertView is ignored, so each call builds a new row from scratch.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val section = getItem(position)
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        val spacing = layout.resources.getDimensionPixelSize(R.dimen.item_space_extra)
        layout.setPadding(spacing, spacing, spacing, spacing)

        val nameTV = FLStaticTextView(activity)
        nameTV.text = "Name: " + section.name
        layout.addView(nameTV)
        val descTV = FLStaticTextView(activity)
        descTV.text = "Description: " + section.description
        layout.addView(descTV)

        // A template outside the size-filtered list gets an extra warning line.
        if (!availableTemplates.contains(section)) {
            val unavailableTV = FLStaticTextView(activity)
            unavailableTV.text = "Unavailable for pagination on this device"
            layout.addView(unavailableTV);
        }

        val previewContainer = LinearLayout(activity)
        previewContainer.orientation = LinearLayout.HORIZONTAL
        previewContainer.gravity = Gravity.CENTER_VERTICAL
        // Weights 10 and 15 split a tablet row 2:3 between the portrait and landscape previews; on
        // other devices the portrait preview is the only child and takes the full width.
        val portraitParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 10f)
        previewContainer.addView(SectionPageTemplatePreview(activity, section, true, availableTemplates.contains(section)), portraitParams)

        // Only tablets add a landscape preview, separated from the portrait one by itemSpace.
        if (FlipboardManager.instance.isTablet()) {
            val landscapeParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 15f)
            landscapeParams.leftMargin = itemSpace
            previewContainer.addView(SectionPageTemplatePreview(activity, section, false, availableTemplates.contains(section)), landscapeParams)
        }

        layout.addView(previewContainer)
        return layout
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val section = getItem(position)
        // The fragment is built for the tapped template and handed to the transaction obtained
        // from the activity.
        val fragment = TemplateDescriptionFragment(section)
        val fragmentTransaction = activity.d().a()
        fragmentTransaction.d(fragment)
        fragmentTransaction.a()
    }
}
