/*
 * Text view showing a topic label as an uppercased, hashtag-decorated tag, with text color and
 * background picked from its selected and inverted flags. The constructor reads an optional text
 * size and three background drawables from styled attributes, then paints the first appearance.
 * Every later change to either flag repaints through updateAppearance. Touch scaling is opt-in.
 * bindTopic fills the label from a section link and installs the click handler.
 */
package flipboard.gui

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import flipboard.app.R
import app.util.getColor
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ViewPressScaler
import flipboard.util.decorateHashtag

class TopicTagView(context: Context, attrs: AttributeSet) : FLTextView(context, attrs, 0) {

    /**
     * Off by default; when on, every touch event is also fed to touchScaler.
     */
    var touchScalingEnabled = false
    private var inverted = false
    /**
     * Kept here and returned by the isSelected override, not the base view's selected state.
     */
    private var selected = false

    /**
     * Fallback size in sp, used when the layout gives no android:textSize.
     */
    private val textSizeSp = 12F
    private val touchScaler = ViewPressScaler(this, 0.95F, 100L)
    /**
     * Defaults that the matching styled attributes may replace in applyAttributes.
     */
    private var selectedBackgroundRes = R.drawable.topic_tag_solid_red_selector
    private var unselectedBackgroundRes = R.drawable.topic_tag_border_gray_selector
    private var invertedBackgroundRes = R.drawable.topic_tag_border_white_selector

    override fun isSelected(): Boolean {
        return selected
    }

    /**
     * Property initializers above run before this block, so the default backgrounds and
     * touchScaler exist when applyAttributes uses them.
     */
    init {
        gravity = Gravity.CENTER
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END

        // letterSpacing exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            letterSpacing = 0.05f
        }

        val manager = FlipboardManager.instance
        typeface = manager.bold2

        applyAttributes(attrs, 0)
    }

    private fun applyAttributes(attrs: AttributeSet, defStyle: Int) {
        val context = context
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.TopicTagView, defStyle, 0)

        // -1 is the not-set marker and selects the 12sp default.
        val textSize = a.getDimensionPixelSize(R.styleable.TopicTagView_android_textSize, -1)
        if (textSize == -1) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp)
        } else {
            // A dimension from the layout is already in pixels, so it is applied as px.
            applyTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }

        selectedBackgroundRes = a.getResourceId(R.styleable.TopicTagView_selectedBackground, selectedBackgroundRes)
        unselectedBackgroundRes = a.getResourceId(R.styleable.TopicTagView_unselectedBackground, unselectedBackgroundRes)
        invertedBackgroundRes = a.getResourceId(R.styleable.TopicTagView_invertedBackground, invertedBackgroundRes)

        // Update now that attributes have been applied
        updateAppearance(inverted, selected)

        a.recycle()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Scale the view on touch when enabled
        if (touchScalingEnabled) {
            // Scaling only observes the event; super still handles it, so clicks keep working.
            touchScaler.handleTouch(event)
        }
        return super.onTouchEvent(event)
    }

    /**
     * Repaints only when the value really changes.
     */
    override fun setInverted(inverted: Boolean) {
        if (this.inverted != inverted) {
            this.inverted = inverted

            updateAppearance(inverted, selected)
        }
    }

    override fun setSelected(selected: Boolean) {
        if (this.selected != selected) {
            this.selected = selected

            updateAppearance(inverted, selected)
        }
    }

    fun setTopicText(topicDisplayName: String) {
        // Uppercasing follows the view's text locale, and the result goes through decorateHashtag
        // before display.
        val textLocale = getTextLocale()
        val formattedTopic = topicDisplayName.toUpperCase(textLocale)
        val decorated = decorateHashtag(formattedTopic)
        text = decorated
    }

    /**
     * Selected wins over inverted. Selected gives white text on selectedBackgroundRes. Inverted
     * alone gives white on invertedBackgroundRes. Neither gives topic_tag_text on
     * unselectedBackgroundRes.
     */
    private fun updateAppearance(inverted: Boolean, selected: Boolean) {
        var textColorRes = R.color.topic_tag_text
        var backgroundRes = unselectedBackgroundRes
        if (selected) {
            textColorRes = R.color.white
            backgroundRes = selectedBackgroundRes
        } else if (inverted) {
            textColorRes = R.color.white
            backgroundRes = invertedBackgroundRes
        }

        setTextColor(getColor(context, textColorRes))
        setBackgroundResource(backgroundRes)
    }

    /**
     * The label comes from the link's title. The click listener gets this view, the link, the
     * source item and the possibly null section.
     */
    fun bindTopic(section: Section?, sourceItem: FeedItem, topicSectionLink: FeedSectionLink) {
        setTopicText(topicSectionLink.title)
        setOnClickListener(TopicTagClickListener(this, topicSectionLink, sourceItem, section))
    }
}
