package flipboard.gui.section.cover

import flipboard.model.Image

/**
 * One person credited on a section cover: the owner or a contributor, with their avatar.
 */
class CoverContributor(val name: String, val image: Image?) {
    /** The name as shown in a byline. */
    val author: String
        get() = name
}
