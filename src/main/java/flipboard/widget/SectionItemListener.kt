package flipboard.widget

import android.appwidget.AppWidgetManager
import io.reactivex.functions.Consumer
import flipboard.service.Section

/**
 * Listens to the section's item events and updates the handled widget.
 *
 * The widget is marked ready and shown as loading on the first new item that is not from a refresh.
 * When the fetch ends or fails, the widget is updated and marked not ready again.
 */
internal class SectionItemListener<T>(private val widgetData: SectionWidgetUpdater) : Consumer<Section.SectionItemEvent> {

    override fun accept(sectionItemEvent: Section.SectionItemEvent) {
        // Only the first non-refresh item while not ready sends the loading view. Setting isReady
        // stops repeats.
        if (sectionItemEvent is Section.SectionItemEvent.NewItem && !sectionItemEvent.isRefresh) {
            if (!widgetData.isReady) {
                // sending a widget loading event triggers a #buildLoadingViews call
                widgetData.sendAction(FlipboardWidgetProvider.WidgetAction.ACTION_WIDGET_LOADING.keyValue)

                widgetData.isReady = true
            }
        } else if ((sectionItemEvent is Section.SectionItemEvent.FetchEnded || sectionItemEvent is Section.SectionItemEvent.Error) && !sectionItemEvent.isRefresh) {
            widgetData.log.debug("widgetSection, %s", "fetch end")

            with(widgetData.section) {
                // An empty fetch or error keeps the previous image items.
                if (this.items.isNotEmpty()) {
                    widgetData.refreshImageItems()
                }
            }

            // update the widget, sending a refresh triggers an #updateWidget call with ACTION_WIDGET_REFRESH
            val action = if (widgetData.isReady) FlipboardWidgetProvider.WidgetAction.ACTION_WIDGET_REFRESH.keyValue else AppWidgetManager.ACTION_APPWIDGET_UPDATE
            widgetData.sendAction(action)

            // Reset so the next fetch shows the loading view again.
            widgetData.isReady = false
        }
    }
}
