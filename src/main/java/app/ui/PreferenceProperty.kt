package app.ui

import kotlin.properties.ReadWriteProperty

/** A property stored in shared preferences. */
interface PreferenceProperty<T> : ReadWriteProperty<Any?, T>
