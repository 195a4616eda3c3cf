package flipboard.gui.section

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import flipboard.app.R
import app.ui.getColor
import flipboard.gui.NoContentView
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section

/**
 * A pseudo page which displays a "loading" view. It is built from a generated
 * [Group.Type.LOADING] group whose header can be hidden.
 */
class SectionLoadingView(context: Context, section: Section, navFrom: String, hideHeader: Boolean = false) : SectionPage(
    context,
    Group(null, FlipboardManager.instance.pageTemplates.get(0), FeedItem("synthetic-client-unknown-item-type"), Group.Type.LOADING)
        .also { it.hideHeader = hideHeader },
    section,
    null,
    navFrom
) {
    internal val noContentView: NoContentView

    init {
        setBackgroundColor(getColor(context, R.color.background_light))
        // Inflated without a parent and attached through addItemView, which supplies its layout
        // parameters.
        noContentView = View.inflate(context, R.layout.no_content, null) as NoContentView
        noContentView.setSection(section)
        addItemView(noContentView)
    }

    // Deferred until FlipboardManager is ready, so loading may not show right away.
    fun showLoading() {
        FlipboardManager.instance.runWhenReady(ShowLoadingAction(this))
    }

    fun hideLoading() {
        FlipboardManager.instance.runWhenReady(HideLoadingAction(this))
    }

    public override fun setLastUpdateTime(time: Long) {
        // Do nothing, loading screen shouldn't display an update time label
    }

    override fun drawOverlay(canvas: Canvas, textPaint: Paint) {
        // Don't show an overlay mask for the loading screen.
    }

    override fun clearContent() {
        // no-op
    }

    override fun hasContent(): Boolean {
        // Always false, so this page never counts as having content.
        return false
    }
}
