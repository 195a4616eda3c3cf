package flipboard.widget

/**
 * The resizable home-screen widget; its size picks the small, medium or large layout.
 */
class FlipboardWidgetMedium : FlipboardWidgetProvider()
