package flipboard.flip

/**
 * Small number helpers for flipping.
 */
object FlipMath {

    /**
     * [value] held within [min]..[max].
     */
    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float): Float {
        return if (value < min) min else if (value > max) max else value
    }
}
