package flipboard.util

import android.support.design.widget.BottomSheetDialog
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import flipboard.activities.FlipboardActivity
import flipboard.app.R

/**
 * A menu that slides up from the bottom of the screen: headers, action rows, custom views, an
 * optional loading indicator and an optional confirm button, in the order they are added.
 * Tapping a row runs its action and, unless asked otherwise, closes the sheet.
 */
class ActionSheet(private val activity: FlipboardActivity) {

    private val dialog = BottomSheetDialog(activity)
    private val content = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
    }
    private val loadingView = ProgressBar(activity).apply {
        visibility = View.GONE
    }
    private var confirmButton: Button? = null
    private var cancelListener: (() -> Unit)? = null

    init {
        val scrollView = ScrollView(activity)
        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
        }
        root.addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.addView(loadingView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = android.view.Gravity.CENTER_HORIZONTAL
        })
        scrollView.addView(root)
        dialog.setContentView(scrollView)
        // Closing the sheet without using a row or the confirm button counts as cancelling.
        dialog.setOnCancelListener { cancelListener?.invoke() }
    }

    /**
     * Adds a row. [checked] shows the row's check mark; with [dismissOnClick] false the sheet
     * stays open after the row's action ran.
     */
    @JvmOverloads
    fun addAction(title: CharSequence, subtitle: CharSequence? = null, subtitleColor: Int = 0, dismissOnClick: Boolean = true,
                  checked: Boolean = false, onClick: (ActionListItemViewHolder) -> Unit): ActionListItemViewHolder {
        val holder = ActionListItemViewHolder(content)
        holder.titleView.text = title
        if (subtitle.isNullOrEmpty()) {
            holder.descriptionView.visibility = View.GONE
        } else {
            holder.descriptionView.text = subtitle
            if (subtitleColor != 0) {
                holder.descriptionView.setTextColor(subtitleColor)
            }
        }
        holder.iconView.visibility = View.GONE
        holder.selectedIconView.visibility = if (checked) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            if (dismissOnClick) {
                dialog.dismiss()
            }
            onClick(holder)
        }
        content.addView(holder.itemView)
        return holder
    }

    /**
     * The same as [addAction], with the title and subtitle (0 for none) as string resources.
     */
    @JvmOverloads
    fun addActionRes(titleRes: Int, subtitleRes: Int = 0, dismissOnClick: Boolean = true, checked: Boolean = false,
                     onClick: (ActionListItemViewHolder) -> Unit): ActionListItemViewHolder =
            addAction(activity.getText(titleRes), if (subtitleRes != 0) activity.getText(subtitleRes) else null,
                    dismissOnClick = dismissOnClick, checked = checked, onClick = onClick)

    fun addHeader(title: CharSequence) {
        val header = TextView(activity)
        val padding = dp(16)
        header.setPadding(padding, padding, padding, dp(8))
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        header.setTextColor(ContextCompat.getColor(activity, R.color.gray_medium))
        header.text = title
        content.addView(header)
    }

    fun addHeaderRes(titleRes: Int) = addHeader(activity.getText(titleRes))

    fun addDivider() {
        val divider = View(activity)
        divider.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_medium))
        content.addView(divider, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(1) / 2)))
    }

    fun addView(view: View) {
        content.addView(view)
    }

    /**
     * Inflates a layout for a custom row; it is shown only once passed to [addView].
     */
    fun inflateLayout(layoutRes: Int): View = LayoutInflater.from(activity).inflate(layoutRes, content, false)

    /**
     * Called when the sheet is closed without a row or the confirm button being used.
     */
    fun setCancelListener(listener: () -> Unit) {
        cancelListener = listener
    }

    /**
     * Adds a confirm button under the rows; the listener decides what happens, including closing
     * the sheet.
     */
    fun setConfirmClickListener(listener: View.OnClickListener) {
        val button = confirmButton ?: Button(activity).also {
            it.setText(R.string.done_button)
            (loadingView.parent as ViewGroup).addView(it)
            confirmButton = it
        }
        button.setOnClickListener(listener)
    }

    fun setLoadingVisible(visible: Boolean) {
        loadingView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    private fun dp(value: Int): Int = (value * activity.resources.displayMetrics.density).toInt()

    companion object {
        @JvmStatic
        fun create(activity: FlipboardActivity): ActionSheet = ActionSheet(activity)
    }
}
