/*
 * Builds a vertical white sheet in code: a heading, the item's title, a caption field and a
 * fixed-height target list, each placed 8 dp below the previous view, inside 16 dp padding. The
 * FlipUIPresenter calls back with the chosen magazine; flipInto then sends one compose request on
 * an IO thread and handles the result on the main thread, with a message through the activity's
 * toaster either way. A flipping flag spans the request so that repeated taps do not send it
 * twice. The caption listener fires whenever the caption field gains focus.
 */
package flipboard.gui

import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import app.ui.StringFormatter
import app.ui.observeOnMainThread
import app.ui.subscribeOnIo
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.model.FeedItem
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import flipboard.service.Section

/**
 * Sheet for flipping an item into one of the user's magazines: the item's title, a caption box
 * and the targets of a [FlipUIPresenter]. Tapping a magazine flips the item there with the
 * caption; once that worked the finished listener is told.
 */
class FlipComposer(
    private val activity: FlipboardActivity,
    private val section: Section?,
    private val item: FeedItem,
    initialCaption: String?,
    private val navFrom: String,
    private val onFlipFinishedListener: OnFlipFinishedListener
) : LinearLayout(activity) {

    interface OnFlipFinishedListener {
        fun onFlipFinished()
    }

    interface OnBeganEditingCaptionListener {
        fun onBeganEditingCaption()
    }

    private val captionView = FLEditText(activity)
    private var onBeganEditingCaptionListener: OnBeganEditingCaptionListener? = null
    /**
     * True from the start of a compose request until its result or error arrives; taps in between
     * are ignored.
     */
    private var flipping = false

    /** The sheet's view: the composer itself. */
    val view: View
        get() = this

    init {
        orientation = VERTICAL
        setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
        val padding = dp(16)
        setPadding(padding, padding, padding, padding)

        val heading = FLTextView(activity)
        heading.setText(R.string.flip_compose_title)
        heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        heading.setTextColor(ContextCompat.getColor(activity, R.color.text_black))
        addView(heading)

        val itemTitle = FLTextView(activity)
        // Falls back to the source URL when the item has no title.
        itemTitle.text = item.title ?: item.sourceURL
        itemTitle.maxLines = 2
        itemTitle.setTextColor(ContextCompat.getColor(activity, R.color.gray_medium))
        addView(itemTitle, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(8) })

        captionView.setHint(R.string.flip_compose_caption_hint)
        captionView.setText(initialCaption)
        // Fires on every gain of focus, not just the first.
        captionView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                onBeganEditingCaptionListener?.onBeganEditingCaption()
            }
        }
        addView(captionView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(8) })

        // The targets: the user's magazines (but the one the item is in), a create row, and
        // suggestions when there is no other magazine; then the user's community groups.
        val targets = FlipUIPresenter(activity, section?.remoteId) { magazine -> flipInto(magazine) }
        // The target list gets a fixed 320 dp height, whatever the number of targets.
        addView(targets.contentView, LayoutParams(LayoutParams.MATCH_PARENT, dp(320)).apply { topMargin = dp(8) })
    }

    fun setOnBeganEditingCaptionListener(listener: OnBeganEditingCaptionListener?) {
        onBeganEditingCaptionListener = listener
    }

    private fun flipInto(magazine: Magazine) {
        if (flipping) {
            return
        }
        flipping = true
        // A blank or whitespace-only caption is sent as null, not as an empty string.
        val caption = captionView.text?.toString()?.takeIf { it.isNotBlank() }
        // Flips to just the one chosen magazine, with the current section's remote id and the
        // item's URL and image URL.
        FlipboardManager.instance.flapClient.network
            .compose(caption, "flipboard", item.sourceURL, section?.remoteId, listOf(magazine.magazineTarget), item.imageUrl)
            .subscribeOnIo()
            .observeOnMainThread()
            .subscribe({ result ->
                flipping = false
                // A reply without success clears the flag and shows the generic error but leaves
                // the sheet open, so the user can tap again.
                if (result.success) {
                    activity.toaster.show(StringFormatter.format(activity.getString(R.string.flip_compose_done_format), magazine.title))
                    onFlipFinishedListener.onFlipFinished()
                } else {
                    activity.toaster.showError(activity.getString(R.string.flip_error_generic))
                }
            }, {
                // Network errors also clear the flag, so a retry is possible.
                flipping = false
                activity.toaster.showError(activity.getString(R.string.flip_error_generic))
            })
    }

    /**
     * Converts dp to pixels, truncating: at a density of 2.625, dp(16) gives 42 px.
     */
    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
