package flipboard.widget

import android.appwidget.AppWidgetManager
import io.reactivex.functions.Consumer

/**
 * Once the section's items are loaded, rebuilds the widget's image items and redraws the widgets
 * that show the section.
 */
internal class ImageItemsConsumer(private val widgetData: SectionWidgetUpdater) : Consumer<Any> {
    override fun accept(items: Any) {
        widgetData.refreshImageItems()
        widgetData.broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
    }
}
