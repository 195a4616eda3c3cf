package app.util

import android.content.SharedPreferences
import app.ui.PreferenceProperty
import app.ui.booleanPref as uiBooleanPref

/** A boolean preference as a property (see app.ui.booleanPref), under the name the push code imports. */
fun SharedPreferences.booleanPref(key: String? = null, defaultValue: Boolean = false): PreferenceProperty<Boolean> =
        uiBooleanPref(key, defaultValue)
