/*
 * Row data for one section; selected is its only mutable field.
 */
package app.sources

import flipboard.model.Image

class SourceItem(
    val remoteId: String,
    val title: String,
    val subtitle: String?,
    val image: Image?,
    val addable: Boolean,
    var selected: Boolean = false
)
