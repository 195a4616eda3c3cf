package flipboard.gui

import android.content.Context
import android.widget.ArrayAdapter

/**
 * Spinner adapter offering the constants of an enum, in declaration order, shown by toString.
 */
class OptionsAdapter(context: Context, enumClass: Class<out Enum<*>>) :
    ArrayAdapter<Any>(context, android.R.layout.simple_spinner_item, ArrayList<Any>(enumClass.enumConstants.toList())) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
