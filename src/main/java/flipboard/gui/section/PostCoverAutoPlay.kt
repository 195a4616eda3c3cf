package flipboard.gui.section

import flipboard.gui.section.item.PostCoverView

/** The cover may start a video by itself only when allowed here and in the settings. */
fun PostCoverView.setAllowAutoPlay(allowAutoPlay: Boolean) {
    this.allowAutoPlay = allowAutoPlay
}
