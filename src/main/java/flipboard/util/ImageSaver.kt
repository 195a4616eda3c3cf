/*
 * Requests the storage permission, then downloads the item's largest image through the image
 * download client and turns the response into a file with ImageDownloader. On the main thread, two
 * consumers then receive that file. ImageSavedNotification emits nothing unless setFile is called
 * before buildNotification.
 */
package flipboard.util

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.support.v4.app.NotificationCompat
import android.support.v4.content.FileProvider
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.FLToast
import flipboard.gui.dialog.LoadingDialog
import flipboard.model.FeedItem
import flipboard.notifications.FlipboardNotification
import flipboard.service.Section
import flipboard.toolbox.rx.ObserverAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File

/**
 * Saves the image of an item to the device's Downloads folder, after asking for the storage
 * permission. A progress dialog shows while saving; success is toasted and announced with a
 * notification that opens the file.
 */
object ImageSaver {
    @JvmField
    val log: FlipLogger = FlipLogger.getLogger("image_saver")

    @JvmStatic
    fun saveImage(activity: FlipboardActivity, item: FeedItem, section: Section?) {
        // An item without an image url has nothing to save, so the method returns before asking
        // for permission.
        val url = item.primaryItem.availableImage?.largestAvailableUrl ?: return
        log.info("saving image of %s in %s", item.id, section?.remoteId)
        // A refused permission is dropped by the filter, so no dialog or download follows. Errors
        // anywhere later in the chain reach doOnError, which shows the failure toast.
        activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .filter { granted -> granted }
                .doOnNext { showProgress(activity) }
                .flatMap { DownloadCache.fetchResponse(url, ImageManager.imageDownloadClient) }
                .map(ImageDownloader<Any, Any>(url, item))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(SaveSuccessConsumer<Any>(activity))
                .doOnNext(ImageSavedConsumer<Any>(activity))
                .doOnError { FLToast.showError(activity, activity.getString(R.string.save_image_failed)) }
                .subscribe(ObserverAdapter<File>())
    }

    /**
     * Runs once for each granted permission, before the download starts.
     */
    private fun showProgress(activity: FlipboardActivity) {
        val dialog = LoadingDialog()
        dialog.setMessage(activity.getString(R.string.saving_image))
        dialog.show(activity.supportFragmentManager, "saving_image")
    }

    /**
     * Tells that an image was saved; tapping it opens the image.
     */
    class ImageSavedNotification(id: Int) : FlipboardNotification(id) {
        /**
         * Stays null until setFile is called; while it is null, buildNotification completes empty.
         */
        private var file: File? = null

        fun setFile(file: File) {
            this.file = file
        }

        override fun buildNotification(context: Context, channelID: String): Observable<Notification> {
            val savedFile = file ?: return Observable.empty()
            // A content uri from the app's FileProvider, together with
            // FLAG_GRANT_READ_URI_PERMISSION, lets the viewing app read the private file.
            val uri = FileProvider.getUriForFile(context, context.getString(R.string.share_file_provider_authorities), savedFile)
            val viewIntent = Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "image/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The notification id doubles as the PendingIntent request code, so different ids keep
            // separate intents. FLAG_UPDATE_CURRENT refreshes the data of a reused one.
            val builder = NotificationCompat.Builder(context, channelID)
                    .setSmallIcon(R.drawable.flipboard_status_bar)
                    .setContentTitle(context.getString(R.string.save_image_success))
                    .setContentText(savedFile.name)
                    .setContentIntent(PendingIntent.getActivity(context, getId(), viewIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true)
            // If the file cannot be decoded, decodeFile returns null and the notification has no
            // big picture.
            BitmapFactory.decodeFile(savedFile.absolutePath)?.let { bitmap ->
                builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
            }
            return Observable.just(builder.build())
        }
    }
}
