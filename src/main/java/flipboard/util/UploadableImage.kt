package flipboard.util

/**
 * An image file on the device to upload, with the name it is uploaded under.
 */
class UploadableImage(val name: String, val path: String)
