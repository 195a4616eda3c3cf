package flipboard.util

internal object ValidKeyFilter : e.b.d.f_2<String, Boolean> {

    override fun apply(url: String): Boolean {
        // Kept when the URL checks as existing through the image download client.
        val checkedUrl = FileCacheHelper.checkUrlExists(
                url, ImageManager.instance.imageDownloadClient2)
        return checkedUrl
    }

}
