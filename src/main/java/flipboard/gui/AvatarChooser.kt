/*
 * Lets the user pick an avatar for the bound ImageView. Setup shows the current "flipboard"
 * account image, and a tap opens a dialog with options to take a photo, pick one from the gallery,
 * use another service's profile image or remove the avatar. Each row runs its own action object.
 * Photo URIs come back through `loadImage`, which decodes a 256×256 bitmap and passes it to
 * `AvatarUploadSubscriber`. `finishChooser` closes the dialog, found by the same tag
 * `showChooserDialog` uses, and then calls `onChooseComplete`.
 */
package flipboard.gui

import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import flipboard.app.R
import app.ui.observeOnComputation
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.service.FlipboardManager
import flipboard.service.ServiceRegistry
import flipboard.util.ImageManager

class AvatarChooser
constructor(
        internal val activity: FlipboardActivity,
        internal val imageView: ImageView,
        private val onChooseComplete: () -> Unit = {}) {

    // This changes only through `setImageUrl`. Null means the default add-photo drawable is
    // showing and the remove option is hidden.
    var imageUrl: String? = null
        private set

    /** The chosen avatar's address, null while none is set. */
    fun currentAvatarUrl(): String? = imageUrl

    // Kotlin runs initializers in declaration order. `imageUrl` must be declared above this block,
    // or its null initializer would overwrite the value set here.
    init {
        val account = FlipboardManager.instance.user.getAccount("flipboard")
        setImageUrl(account?.profileImageUrl)
        imageView.setOnClickListener { showChooserDialog() }
    }

    internal fun showChooserDialog() {
        val options = ArrayList<MenuOption>()

        options.add(MenuOption.PhotoOption(
                R.string.take_photo,
                R.drawable.camera,
                action = CaptureImageAction(this)))
        options.add(MenuOption.PhotoOption(
                R.string.choose_existing_photo,
                R.drawable.photos,
                action = GalleryPickAction(this)))

        // This adds one row per registered service other than "flipboard" where the user has an
        // account with a profile image. Each row's `ImageLoadTask` fetches that image.
        options += ServiceRegistry.getServicesById().values
                .filter { it.name != "flipboard" }
                .map {
                    FlipboardManager.instance.user.getAccount(it.id)
                }
                .filterNotNull()
                .filter {
                    it.profileImageUrl != null
                }
                .map {
                    val imageUrl = it.profileImageUrl
                    MenuOption.AccountOption(
                            it.name, imageUrl,
                            action = ImageLoadTask(imageUrl, this))
                }

        // "Remove photo" is offered only while an avatar is set.
        if (imageUrl != null) {
            options.add(MenuOption.PhotoOption(
                    R.string.remove_photo,
                    R.drawable.icon_remove,
                    action = RemovePhotoAction(this)))
        }

        val dialog = AlertDialogFragment()
        dialog.setTitle(R.string.compose_screen_pick_source)
        dialog.setAdapter(OptionRowAdapter(this, options))
        dialog.setDialogListener(DialogDismissListener(this, options))
        // `finishChooser` looks the dialog up by this tag, so the two strings must match.
        dialog.show(activity.supportFragmentManager, "dialog_avatar_chooser_source")
    }

    internal fun loadImage(uri: Uri?, service: String?) {
        // A null URI returns without uploading and without calling `onChooseComplete`.
        uri ?: return

        ImageManager.createLoader(activity)
                .load(uri.toString())
                .observeBitmap(256, 256)
                .observeOnComputation()
                .subscribe(AvatarUploadSubscriber(this, service))
    }

    internal fun finishChooser(hideContainer: Boolean) {
        // With false, the dialog stays open, but `onChooseComplete` still runs.
        if (hideContainer) {
            val fragment = activity.supportFragmentManager.findFragmentByTag("dialog_avatar_chooser_source")
            if (fragment is AlertDialogFragment) {
                fragment.dismiss()
            }
        }

        onChooseComplete()
    }

    // Returns a new bitmap rotated about the origin with filtering on. At 90 degrees, a 100×50
    // input comes back 50×100.
    internal fun rotateBitmap(bitmap: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    internal fun setImageUrl(url: String?) {
        imageUrl = url
        // A null URL sets the placeholder drawable directly instead of starting a load.
        if (url == null) {
            imageView.setImageResource(R.drawable.ic_add_a_photo_circle)
        } else {
            ImageManager.createLoader(activity)
                    .circleCrop()
                    .placeholder(R.drawable.ic_add_a_photo_circle)
                    .load(url)
                    .into(imageView)
        }
    }

    // This is an inner class so its rows can use the chooser's `activity` for image loading.
    inner class OptionRowViewHolder
    constructor(parent: ViewGroup)
        : RecyclerView.ViewHolder(LayoutInflater
            .from(parent.context)
            .inflate(R.layout.avatar_chooser_option_row, parent, false)) {

        private val icon = itemView.findViewById(R.id.avatar_chooser_option_row_icon) as ImageView
        private val text = itemView.findViewById(R.id.avatar_chooser_option_row_text) as TextView
        // The click listener reads this at tap time, so a recycled row runs whichever option it
        // was last bound to.
        private var selectedOption: MenuOption? = null

        init {
            itemView.setOnClickListener {
                option?.action?.invoke()
            }
        }

        fun bind(c: MenuOption?) {
            selectedOption = c
            when (c) {
                is MenuOption.AccountOption -> {
                    val loader = ImageManager.createLoader(activity).circleCrop()
                    loader.load(c.accountAvatarUrl).into(icon)
                    text.text = c.optionName
                }
                is MenuOption.PhotoOption -> {
                    icon.setImageResource(c.iconRes)
                    text.setText(c.titleRes)
                }
                // Binding null leaves the previous icon and text in place.
                null -> {}
            }
        }

        val option: MenuOption? get() = selectedOption
    }
}
