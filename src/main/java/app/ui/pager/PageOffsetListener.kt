package app.ui.pager

/** A page told whether it is offset from the settled page position; it answers whether it took the state. */
interface PageOffsetListener {
    fun onPageOffset(value: Boolean): Boolean
}
