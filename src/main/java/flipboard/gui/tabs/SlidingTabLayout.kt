package flipboard.gui.tabs

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import flipboard.app.R

/**
 * A row of tabs for a ViewPager, one per page titled with the adapter's page title. A bar under
 * the tabs slides along as the pages are swiped; tapping a tab shows its page. Tabs either share
 * the width equally or keep their own width and scroll.
 */
class SlidingTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HorizontalScrollView(context, attrs) {

    private val tabStrip = TabStrip(context)
    private var viewPager: ViewPager? = null
    private val pageListener = PageListener()

    init {
        isHorizontalScrollBarEnabled = false
        isFillViewport = true
        addView(tabStrip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * The colour of the bar under the selected tab (the first colour given is used).
     */
    fun setSelectedIndicatorColors(vararg colors: Int) {
        colors.firstOrNull()?.let { tabStrip.indicatorPaint.color = it }
        tabStrip.invalidate()
    }

    /**
     * Shows a tab for every page of [adapter] and follows [viewPager]. With [distributeEvenly] 1 the
     * tabs share the width equally; with 0 each tab keeps its own width and the row scrolls.
     */
    fun setViewPager(distributeEvenly: Int, viewPager: ViewPager, adapter: PagerAdapter) {
        this.viewPager?.removeOnPageChangeListener(pageListener)
        this.viewPager = viewPager
        tabStrip.removeAllViews()
        val padding = dp(12)
        for (i in 0 until adapter.count) {
            val tab = TextView(context)
            tab.gravity = Gravity.CENTER
            tab.text = adapter.getPageTitle(i)
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            tab.setPadding(padding, padding, padding, padding)
            tab.setOnClickListener { viewPager.currentItem = i }
            val params = if (distributeEvenly == 1) {
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            } else {
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
            }
            tabStrip.addView(tab, params)
        }
        viewPager.addOnPageChangeListener(pageListener)
        tabStrip.onPageScrolled(viewPager.currentItem, 0f)
        updateSelection(viewPager.currentItem)
    }

    private fun updateSelection(position: Int) {
        for (i in 0 until tabStrip.childCount) {
            tabStrip.getChildAt(i).isSelected = i == position
        }
    }

    private fun scrollToTab(position: Int, offset: Float) {
        val tab = tabStrip.getChildAt(position) ?: return
        val x = tab.left + (offset * tab.width).toInt() - (width - tab.width) / 2
        scrollTo(x, 0)
    }

    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    private inner class PageListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            tabStrip.onPageScrolled(position, positionOffset)
            scrollToTab(position, positionOffset)
        }

        override fun onPageSelected(position: Int) {
            updateSelection(position)
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * The tabs in a row, with the selection bar drawn under them.
     */
    private inner class TabStrip(context: Context) : LinearLayout(context) {
        val indicatorPaint = Paint().apply { color = ContextCompat.getColor(context, R.color.brand_red) }
        private val indicatorHeight = dp(3)
        private var selectedPosition = 0
        private var selectionOffset = 0f

        init {
            orientation = HORIZONTAL
            setWillNotDraw(false)
        }

        fun onPageScrolled(position: Int, offset: Float) {
            selectedPosition = position
            selectionOffset = offset
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            val selected = getChildAt(selectedPosition) ?: return
            var left = selected.left.toFloat()
            var right = selected.right.toFloat()
            val next = getChildAt(selectedPosition + 1)
            if (selectionOffset > 0f && next != null) {
                left += selectionOffset * (next.left - selected.left)
                right += selectionOffset * (next.right - selected.right)
            }
            canvas.drawRect(left, (height - indicatorHeight).toFloat(), right, height.toFloat(), indicatorPaint)
        }
    }
}
