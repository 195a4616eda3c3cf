package flipboard.gui.section.item

import android.view.View
import flipboard.util.SaveImageChecker
import flipboard.util.ImageSaver
import flipboard.util.getActivity

/**
 * A long press on an item's image offers to save it, when it can be saved.
 */
internal class ImageLongClickListener(private val host: CarouselItem) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        val item = host.item ?: return false
        if (!SaveImageChecker.isImageSavable(item)) {
            return false
        }
        val activity = v.getActivity()
        activity.section?.let { ImageSaver.saveImage(activity, item, it) } ?: return false
        return true
    }
}
