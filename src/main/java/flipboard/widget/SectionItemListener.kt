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
internal class SectionItemListener(private val widgetData: SectionWidgetUpdater) : Consumer<Section.SectionItemEvent> {

    override fun accept(sectionItemEvent: Section.SectionItemEvent) {
        // Only the first non-refresh item while not ready sends the loading view. Setting ready
        // stops repeats.
        if (sectionItemEvent is Section.SectionItemEvent.NewItem && !sectionItemEvent.isRefresh) {
            if (!widgetData.ready) {
                // sending a widget loading event triggers a #buildLoadingViews call
                widgetData.broadcast(FlipboardWidgetProvider.WidgetAction.ACTION_WIDGET_LOADING.keyValue)

                widgetData.ready = true
            }
        } else if ((sectionItemEvent is Section.SectionItemEvent.FetchEnded || sectionItemEvent is Section.SectionItemEvent.Error) && !sectionItemEvent.isRefresh) {
            widgetData.manager.debug("widgetSection, %s", "fetch end")

            with(widgetData.section) {
                // An empty fetch or error keeps the previous image items.
                if (this.items.isNotEmpty()) {
                    widgetData.refreshImageItems()
                }
            }

            // update the widget, sending a refresh triggers an #updateWidget call with ACTION_WIDGET_REFRESH
            val action = if (widgetData.ready) FlipboardWidgetProvider.WidgetAction.ACTION_WIDGET_REFRESH.keyValue else AppWidgetManager.ACTION_APPWIDGET_UPDATE
            widgetData.broadcast(action)

            // Reset so the next fetch shows the loading view again.
            widgetData.ready = false
        }
    }
}
