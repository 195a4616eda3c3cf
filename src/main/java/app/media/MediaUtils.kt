package app.media

import flipboard.model.MediaFile

object MediaUtils {

    /** The media file to play; see [VastParser.selectFile]. */
    @JvmStatic
    fun pickFile(files: List<MediaFile>?): MediaFile? = VastParser.selectFile(files)

    /**
     * Whether an image of [width] x [height] drawn at [scale] fills an area of [availableWidth] x
     * [availableHeight], leaving at most [minPadding] uncovered at each side.
     */
    @JvmStatic
    fun fillsArea(width: Int, height: Int, availableWidth: Int, availableHeight: Int, scale: Float, minPadding: Float): Boolean {
        val horizontalGap = (availableWidth - width * scale) / 2f
        val verticalGap = (availableHeight - height * scale) / 2f
        return horizontalGap <= minPadding && verticalGap <= minPadding
    }
}
