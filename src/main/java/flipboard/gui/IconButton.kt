/*
 * Builds a centred row of an icon, a small spinner sharing the icon's slot, and a one-line label,
 * and reads src, text, textColor and textSize from the layout. The label the caller sets is kept
 * in label, apart from what is drawn, so the loading text can cover it and setLoadingText(null) or
 * reset can bring it back. showProgress, setMessage and a non-null setLoadingText all enter the
 * loading state. While in that state, setIcon and text only store their values.
 */
package flipboard.gui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import flipboard.app.R

/**
 * Button with an optional icon before its label. While loading, a spinner replaces the icon, the
 * label shows the loading text and taps are ignored.
 */
class IconButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val iconView = ImageView(context)
    /**
     * Gets the same size and end margin as the icon. In every state at most one of the two is
     * visible.
     */
    private val progressView = ProgressBar(context, null, android.R.attr.progressBarStyleSmall)
    private val labelView = FLTextView(context)
    /**
     * The caller's label, kept while the loading text is drawn so that ending the loading state
     * can restore it.
     */
    private var label: CharSequence? = null
    private var loading = false

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        isClickable = true
        // At a density of 2, the 20dp icon is 40px square and the 8dp gap is 16px.
        val iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics).toInt()
        val gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
        addView(iconView, LayoutParams(iconSize, iconSize).apply { marginEnd = gap })
        addView(progressView, LayoutParams(iconSize, iconSize).apply { marginEnd = gap })
        addView(labelView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // The spinner stays hidden until loading starts; setIcon below decides the icon's own
        // visibility.
        progressView.visibility = View.GONE
        labelView.gravity = Gravity.CENTER
        labelView.maxLines = 1

        // Attributes are read only after the children exist, because setIcon and text write into
        // them.
        val a = context.obtainStyledAttributes(attrs, R.styleable.IconButton, defStyleAttr, 0)
        // A missing src gives null, which hides the icon slot.
        setIcon(a.getDrawable(R.styleable.IconButton_android_src))
        // Goes through the text property, so the value is also stored in label and not only drawn.
        a.getText(R.styleable.IconButton_android_text)?.let { text = it }
        a.getColorStateList(R.styleable.IconButton_android_textColor)?.let { labelView.setTextColor(it) }
        if (a.hasValue(R.styleable.IconButton_android_textSize)) {
            // getDimension returns pixels, so the size is applied in px.
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.IconButton_android_textSize, labelView.textSize))
        }
        // The TypedArray is released here, so no attribute can be read after this line.
        a.recycle()
    }

    var text: CharSequence?
        get() = label
        set(value) {
            label = value
            // While loading, the new label is only stored; ending the loading state draws it.
            if (!loading) {
                labelView.text = value
            }
        }

    fun setText(resId: Int) {
        text = context.getText(resId)
    }

    fun setLabel(text: CharSequence?) {
        this.text = text
    }

    fun setIcon(icon: Drawable?) {
        iconView.setImageDrawable(icon)
        // During loading the icon stays hidden even when a drawable is given; leaving the loading
        // state shows it.
        iconView.visibility = if (icon == null || loading) View.GONE else View.VISIBLE
    }

    fun setTextColor(color: Int) {
        labelView.setTextColor(color)
    }

    fun setBackgroundTintColor(color: Int) {
        // Tints this row's background drawable, not the label or the icon.
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color))
    }

    /**
     * A non-null text starts the loading state with that text; null ends it and brings back the
     * label.
     */
    fun setLoadingText(loadingText: CharSequence?) {
        if (loadingText != null) {
            showProgress(loadingText)
        } else {
            loading = false
            progressView.visibility = View.GONE
            // Uses whatever drawable is set now, so an icon set during loading appears at this
            // point.
            iconView.visibility = if (iconView.drawable == null) View.GONE else View.VISIBLE
            labelView.text = label
        }
    }

    /**
     * Calling this again while loading only swaps the text; label is left untouched.
     */
    fun showProgress(loadingText: CharSequence) {
        loading = true
        iconView.visibility = View.GONE
        progressView.visibility = View.VISIBLE
        labelView.text = loadingText
    }

    /**
     * Shows [message] in the loading state, as setLoadingText does.
     */
    fun setMessage(message: CharSequence) {
        showProgress(message)
    }

    /**
     * Ends the loading state and shows the label again.
     */
    fun reset() {
        setLoadingText(null)
    }

    override fun performClick(): Boolean {
        // While loading, the tap is swallowed: no click listener runs, and false reports it as not
        // handled.
        return if (loading) false else super.performClick()
    }
}
