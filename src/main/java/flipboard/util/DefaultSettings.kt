/*
 * BaseSettings subclass built with null, adding nothing of its own.
 */
package flipboard.util

class DefaultSettings : BaseSettings(null)
