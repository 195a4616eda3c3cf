package app.util

import android.widget.TextView

/** Sets the text of [view]; blank text is still assigned, but the view is GONE. */
fun setTextOrHide(view: TextView, text: CharSequence?) {
    view.setTextOrHide(text)
}
