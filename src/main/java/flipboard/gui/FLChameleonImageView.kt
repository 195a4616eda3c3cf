/*
 * Tints an ImageView's drawable with a color filter that follows the view's checked and pressed
 * states. Colors come from XML attributes or the setters; each setter stores colors and flags and
 * then calls updateColors, which derives any unset pressed color and builds a four-entry
 * ColorStateList. Checking or pressing the view refreshes its drawable state:
 * onCreateDrawableState adds state_checked, and drawableStateChanged picks the matching color and
 * applies it as the filter. Until a default color is set, updateColors clears the filter instead
 * of tinting.
 */
package flipboard.gui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.widget.Checkable
import android.widget.ImageView
import app.ui.ColorUtils
import app.ui.getColor
import flipboard.app.R

/**
 * A button that adjusts its colors based on whether or not it is checked or pressed.
 *
 * @see Checkable
 */
open class FLChameleonImageView : ImageView, Checkable {

    /**
     * While false, updateColors clears all tinting instead of building a state list; an XML
     * defaultColor or any color setter sets it.
     */
    private var defaultColorSet: Boolean = false
    /**
     * A false flag makes updateColors derive that pressed color from its base color on the next
     * update.
     */
    private var pressedColorSet: Boolean = false
    private var checkedPressedColorSet: Boolean = false
    private var checked: Boolean = false
    /**
     * Set only from the singleState attribute; when true, updateColors applies one filter of
     * defaultColor and drawableStateChanged never replaces it.
     */
    private var singleState: Boolean = false

    private var defaultColor: Int
    private var colorStateList: ColorStateList? = null
    private var pressedColor: Int
    private var checkedColor: Int
    private var checkedPressedColor: Int

    constructor(context: Context) : super(context) {
        defaultColor = Color.GRAY
        checkedColor = defaultColor
        pressedColor = -0xbbbbbc
        checkedPressedColor = pressedColor
        updateColors()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        defaultColor = Color.GRAY
        checkedColor = defaultColor
        pressedColor = -0xbbbbbc
        checkedPressedColor = pressedColor
        // Attributes are read after the fallback colors are assigned, so they can override them,
        // and before updateColors, so their flags take effect.
        readAttributes(context, attrs)
        updateColors()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        defaultColor = Color.GRAY
        checkedColor = defaultColor
        pressedColor = -0xbbbbbc
        checkedPressedColor = pressedColor
        readAttributes(context, attrs)
        updateColors()
    }

    /**
     * Sets the default and pressed states to a uniform color.
     *
     * @param defaultOn Color to use for default and selected states.
     * @param pressed Color to use when pressed.
     */
    fun setDefaultAndPressedColor(defaultOn: Int, pressed: Int) {
        defaultColorSet = true
        defaultColor = defaultOn
        checkedColor = defaultOn
        pressedColorSet = true
        pressedColor = pressed
        checkedPressedColorSet = true
        checkedPressedColor = pressed
        updateColors()
    }

    /**
     * Sets the default and checked colors; the pressed colors are derived from them.
     *
     * @param defaultOn Color to use for the default state.
     * @param defaultOff Color to use for the checked state.
     */
    fun setColors(defaultOn: Int, defaultOff: Int) {
        defaultColor = defaultOn
        defaultColorSet = true
        checkedColor = defaultOff
        // Clearing both pressed flags makes updateColors derive them again from the new default
        // and checked colors, dropping any explicit pressed colors set earlier.
        pressedColorSet = false
        checkedPressedColorSet = false
        updateColors()
    }

    override fun setChecked(checked: Boolean) {
        this.checked = checked
        // Rebuilding the drawable state runs onCreateDrawableState and drawableStateChanged, which
        // pick the new filter color.
        refreshDrawableState()
    }

    override fun isChecked(): Boolean {
        return checked
    }

    /**
     * Sets the colors using color resources.
     */
    fun setColorResources(defaultColorId: Int, defaultOffColorId: Int) {
        val context = context
        val defaultOffColor = getColor(context, defaultColorId)
        val defaultOnColor = getColor(context, defaultOffColorId)
        // defaultColorId's color is passed first and becomes the default color;
        // defaultOffColorId's color becomes the checked color.
        setColors(defaultOffColor, defaultOnColor)
    }

    /**
     * Swaps the icon; the current colours are applied to the new one.
     */
    fun setNormalDrawableResId(resId: Int) {
        setImageResource(resId)
        updateColors()
    }

    fun setDefaultColorResource(colorId: Int) {
        val context = context
        val color = getColor(context, colorId)
        setDefaultColor(color)
    }

    /**
     * Sets the default color for normal and checked states, and uses the variant
     * ([ColorUtils.scaleAlpha]) as a pressed color.
     */
    fun setDefaultColor(color: Int) {
        defaultColorSet = true
        defaultColor = color
        checkedColor = defaultColor
        pressedColorSet = false
        checkedPressedColorSet = false
        updateColors()
    }

    /**
     * Sets all colors with int-based RGB values.
     *
     * @see .setColors
     */
    fun setAllColors(defaultOn: Int, defaultOff: Int, pressedOn: Int, pressedOff: Int) {
        defaultColorSet = true
        defaultColor = defaultOn
        checkedColor = defaultOff
        pressedColorSet = true
        pressedColor = pressedOn
        checkedPressedColorSet = true
        checkedPressedColor = pressedOff
        updateColors()
    }

    /**
     * Resets all color settings and clears the color filter.
     *
     * @sa `#setDefaultColor()`
     * @sa `#setDefaultAndPressedColor()`
     * @sa `#setColors()`
     * @sa `#setAllColors()`
     * @sa `#setColorResources()`
     */
    fun resetColors() {
        this.colorStateList = null
        // The color values themselves are kept; only the flags and the list are cleared, so
        // tinting returns only after a setter marks a default color again.
        defaultColorSet = false
        pressedColorSet = false
        checkedPressedColorSet = false
        clearColorFilter()
    }

    override fun toggle() {
        setChecked(!checked)
    }

    private fun updateColors() {
        if (!defaultColorSet) {
            resetColors()
            return
        }

        if (singleState) {
            // Only support regular button states.
            colorFilter = ColorUtils.colorFilterFor(defaultColor)
            return
        }

        if (!pressedColorSet) {
            // Example: after setColors(a, b) both flags are false, so pressedColor becomes
            // ColorUtils.scaleAlpha(a, 0.67f) and checkedPressedColor becomes scaleAlpha(b,
            // 0.67f); marking them set stops re-deriving until a setter clears the flags.
            pressedColor = ColorUtils.scaleAlpha(defaultColor, 0.67f)
            pressedColorSet = true
        }

        if (!checkedPressedColorSet) {
            checkedPressedColor = ColorUtils.scaleAlpha(checkedColor, 0.67f)
            checkedPressedColorSet = true
        }

        // ColorStateList uses the first entry whose states all match, so the most specific set
        // comes first and the empty set, which matches any state, comes last; a checked, pressed
        // view gets checkedPressedColor, but with the checked-only entry first it would get
        // checkedColor.
        val states = arrayOf(
                intArrayOf(android.R.attr.state_checked, android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf()
        )

        val colors = intArrayOf(
                checkedPressedColor,
                checkedColor,
                pressedColor,
                defaultColor
        )

        colorStateList = ColorStateList(states, colors)
        // Triggers drawableStateChanged so the new list applies at once rather than at the next
        // state change.
        this.refreshDrawableState()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        val csl = colorStateList
        if (!singleState && csl != null) {
            // A view that is neither checked nor pressed falls through to the empty entry and gets
            // defaultColor.
            colorFilter = ColorUtils.colorFilterFor(csl.getColorForState(drawableState, defaultColor))
        }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One spare slot lets mergeDrawableStates add state_checked without running out of room.
        val state = super.onCreateDrawableState(extraSpace + 1)

        if (isChecked()) {
            ImageView.mergeDrawableStates(state, CHECKED_STATE_SET)
        }

        return state
    }

    private fun readAttributes(context: Context, attributeSet: AttributeSet?) {
        if (attributeSet != null) {
            val a = context.obtainStyledAttributes(attributeSet, R.styleable.FLChameleonImageView, 0, 0)
            try {
                singleState = a.getBoolean(R.styleable.FLChameleonImageView_singleState, false)

                if (a.hasValue(R.styleable.FLChameleonImageView_defaultColor)) {
                    defaultColor = a.getColor(R.styleable.FLChameleonImageView_defaultColor, defaultColor)
                    defaultColorSet = true
                }

                if (a.hasValue(R.styleable.FLChameleonImageView_pressedColor)) {
                    pressedColor = a.getColor(R.styleable.FLChameleonImageView_pressedColor, pressedColor)
                    pressedColorSet = true
                }

                // Read even without a value, falling back to defaultColor, which already holds any
                // XML defaultColor because that attribute is read first.
                checkedColor = a.getColor(R.styleable.FLChameleonImageView_checkedColor, defaultColor)

                if (a.hasValue(R.styleable.FLChameleonImageView_checkedPressedColor)) {
                    checkedPressedColor = a.getColor(R.styleable.FLChameleonImageView_checkedPressedColor, checkedPressedColor)
                    checkedPressedColorSet = true
                }

            } finally {
                a.recycle()
            }
        }
    }

    companion object {
        /**
         * Merged into the drawable state while checked so that the state list's state_checked
         * entries can match.
         */
        private val CHECKED_STATE_SET = intArrayOf(
                android.R.attr.state_checked
        )
    }
}
