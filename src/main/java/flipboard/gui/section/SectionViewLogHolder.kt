/*
 * Holds one shared logger named "section_view_fragment", created when the object is first used.
 */
package flipboard.gui.section

import flipboard.util.FlipLogger

object SectionViewLogHolder {
    val log = FlipLogger.getLogger("section_view_fragment")
}
