/*
 * Top-level logger named "paginator", shared across this package.
 */
package flipboard.gui.section

import flipboard.util.FlipLogger

val paginator = FlipLogger.getLogger("paginator")
