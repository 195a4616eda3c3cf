package app.json

/**
 * The [TypeToken] of a reified type, e.g. `TypeDescriptor<List<String>>()`.
 */
inline fun <reified T> TypeDescriptor(): TypeToken<T> = object : TypeToken<T>() {}
