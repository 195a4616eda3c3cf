/*
 * Loads an image URL into the chooser's image view, records the URL on the chooser, then finishes
 * it as successful.
 */
package flipboard.gui

import flipboard.util.ImageManager

class ImageLoadTask(private val url: String, private val owner: AvatarChooser) : () -> Unit {
    override fun invoke() {
        ImageManager.createLoader(owner.activity).request().load(url).into(owner.imageView)
        owner.setImageUrl(url)
        owner.finishChooser(true)
    }

}
