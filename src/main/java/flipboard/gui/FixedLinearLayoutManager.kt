package flipboard.gui

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

/**
 * A linear layout manager for lists whose rows are replaced as a whole while they show (the
 * comments of a social card on tablets): it runs no predictive item animations.
 */
class FixedLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) : LinearLayoutManager(context, orientation, reverseLayout) {

    override fun supportsPredictiveItemAnimations(): Boolean = false
}
