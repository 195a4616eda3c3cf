package flipboard.toolbox.rx

/**
 * Carries a value that may be null through an Rx stream, which cannot emit null itself.
 */
open class Optional<T>(val value: T?) {

    fun get(): T? = value

    override fun equals(other: Any?): Boolean = other is Optional<*> && other.value == value

    override fun hashCode(): Int = value?.hashCode() ?: 0

    override fun toString(): String = "Optional($value)"
}
