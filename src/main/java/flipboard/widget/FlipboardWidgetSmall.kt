package flipboard.widget

/**
 * The compact home-screen widget.
 */
class FlipboardWidgetSmall : FlipboardWidgetProvider()
