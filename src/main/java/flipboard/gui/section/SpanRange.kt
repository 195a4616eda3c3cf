package flipboard.gui.section

/**
 * A span together with where it sits in its text, to put it back after the text is rebuilt.
 */
internal class SpanRange(val span: Any, val start: Int, val end: Int)
