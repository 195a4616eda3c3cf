package flipboard.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import flipboard.gui.board.ProfilePageView

class ContentGuideFragment : FlipPageFragment()
{
    private
    /**
     * Null before the view is built and after onDestroyView(), so later message updates are skipped.
     */
    var contentGuideView: ProfilePageView? = null

    override
    fun onDestroyView()
    {
        super.onDestroyView()
        contentGuideView = null
    }

    override
    fun resumeFlipView(onScreen: Boolean)
    {
        super.resumeFlipView(onScreen)

        // Falls back to "simple_content_guide" when arguments gives no bundle or the key is missing.
        contentGuideView?.setMessage(arguments?.getString("flipboard_nav_from") ?: "simple_content_guide")
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ProfilePageView
    {
        return ProfilePageView(inflater.context).also { contentGuideView = it }
    }
}
