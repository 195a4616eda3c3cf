/*
 * Keeps the first result whatever it holds and drops any later result whose item or commentary is
 * null, preserving order.
 */
package flipboard.gui

import flipboard.model.CommentaryResult
import io.reactivex.functions.Function

internal object CommentaryResultFilter : Function<List<CommentaryResult.Item>, List<CommentaryResult.Item>> {

	override fun apply(items: List<CommentaryResult.Item>): List<CommentaryResult.Item> {
		return items.asSequence().filterIndexed { index, item -> index == 0 || item.item != null && item.commentary != null }.toList()
	}
}
