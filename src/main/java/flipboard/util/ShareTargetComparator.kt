package flipboard.util

import com.flipboard.bottomsheet.commons.IntentPickerSheetView.ActivityInfo
import flipboard.service.FlipboardManager

internal class ShareTargetComparator<T> : Comparator<ActivityInfo> {

    override fun compare(info: ActivityInfo, info2: ActivityInfo): Int {
        // negative if lhs comes before rhs
        val lct = FlipboardManager.instance.sharedPreferences.getInt(SocialActions.activityKeyOf(info), 0).toLong()
        val rct = FlipboardManager.instance.sharedPreferences.getInt(SocialActions.activityKeyOf(info2), 0).toLong()
        // Targets whose stored counts are both zero or less sort by label. Otherwise the higher
        // count comes first, and equal positive counts sort by label.
        return if (lct <= 0 && rct <= 0) info.label.compareTo(info2.label) else if (lct > rct) -1 else if (lct < rct) 1 else info.label.compareTo(info2.label)
    }

    companion object {

        val instance = ShareTargetComparator<Any>()
    }
}
