package flipboard.io

import app.json.TypeToken
import java.lang.reflect.Type

/**
 * Captures a generic type: `object : TypeReference<Foo<Bar>>() {}.resolve()`.
 */
abstract class TypeReference<T> : TypeToken<T>() {
    fun resolve(): Type = type
}
