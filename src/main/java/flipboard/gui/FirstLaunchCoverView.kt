/*
 * Lays out a first-launch cover screen from an inflated layout. onMeasure shrinks the header and
 * subheader text until it fits below a square the width of the view, and decides between a full
 * and a compact layout. It stores that choice in compactLayout, which onLayout reads, so layout
 * depends on a prior measure pass. The full layout stacks a logo row, a square row, a rectangle
 * row and a bottom area, each one third of the width tall, with black text. The compact layout
 * hides those rows, stretches the background to full height and uses white text.
 */
package flipboard.gui

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import flipboard.app.R

class FirstLaunchCoverView(context: Context) : MarginLayoutGroup(context) {

    /**
     * Written by onMeasure and read by onLayout to choose which children to place.
     */
    private var compactLayout = false
    /**
     * Child views resolve by id through bindViewProperty; init inflates the layout that holds
     * these ids into this view.
     */
    private val backgroundView: View by bindViewProperty(R.id.first_launch_cover_background)
    private val secondRowSquareView: View by bindViewProperty(R.id.first_launch_cover_2nd_row_square)
    private val thirdRowRectangleView: View by bindViewProperty(R.id.first_launch_cover_3rd_row_rectangle)
    private val bottomAreaView: View by bindViewProperty(R.id.first_launch_cover_bottom_area)
    private val logoView: ImageView by bindViewProperty(R.id.first_launch_cover_logo)
    val headerView: TextView by bindViewProperty(R.id.first_launch_cover_header)
    val subheaderView: TextView by bindViewProperty(R.id.first_launch_cover_subheader)
    val continueButton: IconButton by bindViewProperty(R.id.first_launch_cover_continue)

    init {
        LayoutInflater
            .from(context)
            .inflate(R.layout.first_launch_cover_brand, this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var fullWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        var fullHeight = View.MeasureSpec.getSize(heightMeasureSpec)

        // measure the continue button first so its height is known
        measureChildView(continueButton, widthMeasureSpec, heightMeasureSpec)
        val continueHeight = continueButton.heightWithMargins

        // Space left below a square of the view's width, e.g. 1080x1920 gives 840; with a 150px
        // continue button, the text may use 690.
        val surplus = fullHeight - fullWidth
        val maxHeight = surplus - continueHeight

        // we calculate the correct text sizes for the header and subheader
        // so that they fit on the bottom area of the first launch screen
        var count = 0
        var headerTextSize = 46f
        var subheaderTextSize = 18f
        // Each pass measures at the current sizes and then steps them down, so eight passes at
        // most try header 46 down to 32 dip and subheader 18 down to 11 dip. The views keep the
        // last sizes tried, not the decremented variables.
        while (true) {
            headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, headerTextSize)
            subheaderView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, subheaderTextSize)
            measureChildView(headerView, widthMeasureSpec, heightMeasureSpec)
            measureChildView(subheaderView, widthMeasureSpec, heightMeasureSpec)
            headerTextSize -= 2f
            subheaderTextSize -= 1f
            count++
            val totalHeight = headerView.heightWithMargins + subheaderView.heightWithMargins
            if (count >= 8 || totalHeight <= maxHeight) {
                break
            }
        }

        val totalHeight = headerView.heightWithMargins + subheaderView.heightWithMargins
        // Compact exactly when even the last sizes tried overflow the surplus, e.g. text 700 +
        // button 150 > surplus 840.
        compactLayout = surplus < totalHeight + continueHeight

        // One grid unit, e.g. 1080 / 3 = 360px.
        val unitSize = fullWidth / 3
        when {
            compactLayout -> {
                secondRowSquareView.visibility = View.GONE
                thirdRowRectangleView.visibility = View.GONE
                bottomAreaView.visibility = View.GONE

                // Compact mode has room over the full-height background, so the text goes back to
                // its largest sizes and is measured again before being coloured white.
                headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 46f)
                subheaderView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
                measureChildView(headerView, widthMeasureSpec, heightMeasureSpec)
                measureChildView(subheaderView, widthMeasureSpec, heightMeasureSpec)
                headerView.setTextColor(colorWhite)
                subheaderView.setTextColor(colorWhite)
            }
            else -> {
                secondRowSquareView.visibility = View.VISIBLE
                // With unit 360: a 360x360 square, a 720x360 rectangle, and a bottom area that is
                // full width by the surplus height.
                secondRowSquareView.layoutParams.width = unitSize
                secondRowSquareView.layoutParams.height = unitSize
                measureChildView(secondRowSquareView, widthMeasureSpec, heightMeasureSpec)

                thirdRowRectangleView.visibility = View.VISIBLE
                thirdRowRectangleView.layoutParams.width = 2 * unitSize
                thirdRowRectangleView.layoutParams.height = unitSize
                measureChildView(thirdRowRectangleView, widthMeasureSpec, heightMeasureSpec)

                bottomAreaView.visibility = View.VISIBLE
                bottomAreaView.layoutParams.width = fullWidth
                bottomAreaView.layoutParams.height = surplus
                measureChildView(bottomAreaView, widthMeasureSpec, heightMeasureSpec)

                headerView.setTextColor(colorBlack)
                subheaderView.setTextColor(colorBlack)
            }
        }

        backgroundView.layoutParams.width = fullWidth
        // Compact mode fills the whole height; otherwise the background is a square as wide as the
        // view.
        backgroundView.layoutParams.height = when {
            compactLayout -> fullHeight
            else -> fullWidth
        }
        measureChildView(backgroundView, widthMeasureSpec, heightMeasureSpec)

        // The logo gets an exact height of one third of a unit, e.g. 120px for a 360px unit.
        logoView.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(unitSize / 3, View.MeasureSpec.EXACTLY))
        // The view always takes the full sizes from both specs in either mode.
        setMeasuredDimension(fullWidth, fullHeight)
    }

    private val colorWhite by bindViewResId(R.color.white)
    private val colorBlack by bindViewResId(R.color.true_black)

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var xPosition = paddingLeft
        val logicalWidth = (right - left - paddingRight) - xPosition
        var yPosition = paddingTop
        backgroundView.layoutTop(yPosition, xPosition, xPosition + logicalWidth, 1)
        // Centres the logo in the first row, which is one third of the width, e.g. (360 - 120) / 2
        // = 120.
        val spaceOverLogo = ((logicalWidth / 3) - logoView.heightWithMargins) / 2

        yPosition += spaceOverLogo
        logoView.layoutTop(yPosition, xPosition, xPosition + logicalWidth, 1)
        // Moves y to the bottom of the first row: 120 + (360 - 120) = 360.
        yPosition += (logicalWidth / 3) - spaceOverLogo
        if (!compactLayout) {
            // layoutTop returns the height it used, so the rows stack downwards.
            yPosition += secondRowSquareView.layoutTop(yPosition, xPosition, xPosition + logicalWidth, 5)
            yPosition += thirdRowRectangleView.layoutTop(yPosition, xPosition, xPosition + logicalWidth, 5)
            // y does not move past the bottom area, so the text below is placed over it.
            bottomAreaView.layoutTop(yPosition, xPosition, xPosition + logicalWidth, 1)
        }

        var availableHeight = ((bottom - top) - paddingBottom) - yPosition
        // The continue button is placed against the bottom padding edge, and the value it returns
        // is subtracted from the space left for text.
        availableHeight -= continueButton.layoutHorizontalLeft(((bottom - top) - paddingBottom), xPosition, xPosition + logicalWidth, 1)

        val textHeight = headerView.heightWithMargins + subheaderView.heightWithMargins
        val leftOverWhitespace = availableHeight - textHeight
        // Splits the leftover space evenly above and below the header and subheader block.
        yPosition += leftOverWhitespace / 2

        yPosition += headerView.layoutTop(yPosition, xPosition, xPosition + logicalWidth, 1)
        subheaderView.layoutTop(yPosition, xPosition, xPosition + logicalWidth, 1)
    }

    companion object
}
