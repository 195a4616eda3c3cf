/*
 * Tells the parent emitter's ad manager that ads need placement again.
 */
package flipboard.service

import flipboard.gui.Floater

private class SectionRefreshAction(private val parent: NativeAdEmitter, private val view: Floater): Function0<Unit>{
    override fun invoke() {
        parent.owner.manager.markNeedsPlacement()
    }
}
