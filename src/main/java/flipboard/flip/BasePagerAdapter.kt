package flipboard.flip

import android.support.v4.view.PagerAdapter

/**
 * Adapter for the app's pagers (FlipView and ViewPager): a PagerAdapter whose pages are views
 * added to the container in instantiateItem.
 */
abstract class BasePagerAdapter : PagerAdapter()
