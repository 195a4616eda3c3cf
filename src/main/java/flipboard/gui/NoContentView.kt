/*
 * Empty-state page for a section that fills its title, subtitle, spinner and button in place of
 * feed items. setLoading does all the work: it checks network first, then the loading flag, and
 * then the section's kind, in a fixed order where the first match wins. Each branch sets only some
 * of the four views, so whatever a branch leaves untouched keeps its state from the layout or from
 * an earlier call.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import flipboard.app.R
import flipboard.gui.section.item.CarouselItem
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section

/**
 * Placeholder page for a section with no items. It carries no feed item, and bind,
 * isItemSelected and setActionListener do nothing.
 */
class NoContentView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), CarouselItem {
    override val item: Nothing?
        get() = null
    /**
     * Must be set through setSection before setLoading(false) reads it, or the lateinit access
     * throws.
     */
    internal lateinit var section: Section

    fun setSection(section: Section) {
        this.section = section
    }
    val isEmpty: Boolean
        get() = false

    fun setLoading(loading: Boolean) {
        val title = findViewById<TextView>(R.id.no_content_text)
        val subtitle = findViewById<TextView>(R.id.no_content_subtitle)
        val progress = findViewById<View>(R.id.no_content_busy)
        val button = findViewById<FLButton>(R.id.no_content_button)
        // Offline takes priority even while loading: only the title and spinner change, and the
        // subtitle and button stay as they were.
        if (!FlipboardManager.instance.networkManager2.isNetworkAvailable()) {
            title.setText(R.string.network_not_available)
            progress.setVisibility(View.GONE)
        } else if (loading) {
            title.setText(R.string.loading)
            subtitle.visibility = View.GONE
            progress.setVisibility(View.VISIBLE)
        } else {
            // In this branch the first matching check wins. For example, a sharedWithYou section
            // never reaches the covers check, and its subtitle is not touched.
            if (section.isStyleFilter("sharedWithYou")) {
                title.setText(R.string.no_shared_articles_title)
                button.setVisibility(View.GONE)
            } else if (section.isStyleFilter("flipsByFriends")) {
                title.setText(R.string.flip_feed_empty_placeholder)
                subtitle.setVisibility(View.GONE)
                button.visibility = View.VISIBLE
                button.setText(R.string.find_people_to_follow_button)
                button.setOnClickListener(NoContentClickListener(this))
            } else if (section.isContentOnlyCovers()) {
                title.setText(R.string.hidden_items_alert_title)
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.no_content_title_text_size_small))
                subtitle.visibility = View.VISIBLE
                subtitle.setText(R.string.hidden_items_message)
                button.visibility = View.VISIBLE
                button.setText(R.string.manage_muted_sources_button)
                button.setOnClickListener(MuteClickListener(this))
            } else if (section.isMagazine()
                    && FlipboardManager.instance.user.getAllMagazines().any { it.remoteid == section.remoteId }) {
                // Reached only for a magazine whose remoteId matches one of the user's own
                // magazines; other magazines fall through to the generic text.
                title.setText(R.string.magazine_empty_state_title)
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.no_content_title_text_size_small))
                subtitle.visibility = View.VISIBLE
                subtitle.setText(R.string.magazine_empty_state_description)
                button.visibility = View.VISIBLE
                button.setText(R.string.view)
                button.setOnClickListener(SectionActionClickListener(this))
            } else {
                // The section's own noItemsText2 is preferred over the generic error string, and
                // both paths hide the button and subtitle.
                if (section.noItemsText2 != null) {
                    title.text = section.noItemsText2
                    button.visibility = View.GONE
                    subtitle.visibility = View.GONE
                } else {
                    title.setText(R.string.toc_no_items_error_msg)
                    button.visibility = View.GONE
                    subtitle.visibility = View.GONE
                }
            }
            // The spinner is hidden after every non-loading branch.
            progress.setVisibility(View.GONE)
        }
    }

    /**
     * Nothing to bind here: the page carries no item and gets its section only through setSection.
     */
    override fun bind(section: Section?, item: FeedItem?) {

    }

    /**
     * The carousel uses this layout itself as the item view.
     */
    override val view: View
        get() = this

    fun isItemSelected(position: Int): Boolean {
        return false
    }

    fun setActionListener(action: Int, onClickListener: View.OnClickListener) {

    }
}
