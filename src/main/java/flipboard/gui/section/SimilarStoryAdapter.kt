/*
 * RecyclerView adapter over a fixed list of feed items. Each position inflates a similar-story
 * card, and binding fills its title and image. Binding also sets a click listener that gets the
 * adapter, the item, the holder and the position.
 */
package flipboard.gui.section

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.setTextOrHide
import flipboard.app.R
import flipboard.gui.FLMediaView
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ImageManager

/**
 * The horizontal list of similar stories under a roundup item: one card (image and title) per
 * story; a tap opens the story.
 */
class SimilarStoryAdapter(
        private val context: Context,
        private val section: Section,
        private val items: List<FeedItem>) : RecyclerView.Adapter<SimilarStoryAdapter.SimilarStoryViewHolder>() {

    fun getSection(): Section = section

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimilarStoryViewHolder =
            SimilarStoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_similar_story, parent, false))

    override fun onBindViewHolder(holder: SimilarStoryViewHolder, position: Int) {
        val item = items[position]
        // Prefers the stripped title and falls back to the raw title.
        holder.titleView.setTextOrHide(item.strippedTitle ?: item.title)
        // Holders are recycled, so the previous story's image is cleared first.
        holder.imageView.reset()
        val image = item.availableImage
        if (image != null) {
            holder.imageView.visibility = View.VISIBLE
            ImageManager.createLoader(context).image(image).into(holder.imageView)
        } else {
            // Stories without an image show no image view at all.
            holder.imageView.visibility = View.GONE
        }
        // A new listener is made on each bind, so it always carries this position's story.
        holder.contentView.setOnClickListener(SimilarStoryClickListener(this, item, holder, position))
    }

    class SimilarStoryViewHolder(val contentView: View) : RecyclerView.ViewHolder(contentView) {
        val imageView: FLMediaView = contentView.findViewById(R.id.similar_story_image)
        val titleView: TextView = contentView.findViewById(R.id.similar_story_title)
    }
}
