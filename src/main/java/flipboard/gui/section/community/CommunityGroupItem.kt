package flipboard.gui.section.community

import flipboard.model.Magazine

/**
 * One group (community magazine) shown as a tile in [CommunityGroupView].
 */
class CommunityGroupItem(val magazine: Magazine)
