package app.media

import flipboard.model.MediaFile

object MediaFileSelector {
    /** The media file to play; see [VastParser.selectFile]. */
    @JvmStatic
    fun selectFile(files: List<MediaFile>?): MediaFile? = VastParser.selectFile(files)
}
