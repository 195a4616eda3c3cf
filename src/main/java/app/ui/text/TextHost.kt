package app.ui.text

/** A view laying out text itself, told the layout direction; it answers whether it is right to left. */
interface TextHost {
    fun resolveRtl(rtl: Boolean): Boolean
}
