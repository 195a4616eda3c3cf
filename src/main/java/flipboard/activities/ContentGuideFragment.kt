package flipboard.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import flipboard.gui.board.ProfilePageView

class ContentGuideFragment : FlipPageFragment()
{
    private
    /**
     * Null before the view is built and after ja(), so later message updates are skipped.
     */
    var contentGuideView: ProfilePageView? = null

    override
    fun ja()
    {
        super.ja()
        contentGuideView = null
    }

    override
    fun resumeFlipView(onScreen: Boolean)
    {
        super.resumeFlipView(onScreen)

        // Falls back to "simple_content_guide" when x() gives no bundle or the key is missing.
        contentGuideView?.setMessage(x()?.getString("flipboard_nav_from") ?: "simple_content_guide")
    }

    override
    fun a(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ProfilePageView
    {
        return ProfilePageView(inflater.context).also { contentGuideView = it }
    }
}
