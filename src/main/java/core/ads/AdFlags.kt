package core.ads

import app.media.AdQueryConfig

/** The banner sizes an ad request may ask for: 300x250, 300x600 and 1x1, in that order. */
class AdFlags(allow300x250: Boolean, allow300x600: Boolean, allow1x1: Boolean) : AdQueryConfig(allow300x250, allow300x600, allow1x1)
