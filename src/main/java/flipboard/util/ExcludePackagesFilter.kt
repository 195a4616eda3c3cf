package flipboard.util

import com.flipboard.bottomsheet.commons.IntentPickerSheetView
import java.util.ArrayList

/**
 * Filters out activities whose package is in the given list.
 */
internal class ExcludePackagesFilter(
        private val packageNames: ArrayList<String>) : IntentPickerSheetView.Filter {

    override fun include(info: IntentPickerSheetView.ActivityInfo): Boolean {
        val packageName = info.componentName.packageName

        // Package names must match exactly. An empty list includes every activity.
        return !packageNames.contains(packageName)
    }
}
