/*
 * Named loggers that format a message, prefix it with the logger's name (except for the main
 * logger) and write it to the Android log in pieces, only while enabled. The companion keeps a
 * lazily built name-to-logger registry seeded from the "logs" preferences, where setEnabled also
 * records each enabled name. So init must set logPrefs before the registry or setEnabled is used.
 * Loading the companion installs a process-wide uncaught exception handler and keeps the previous
 * one.
 */
package flipboard.util

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import app.util.Format
import app.ui.subscribeOnIo
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.Collections

class FlipLogger(val name: String, private var enabled: Boolean) {

    enum class Level {
        DEBUG,
        INFO,
        WARN,
        ERROR
    }

    /**
     * Synchronized per logger, so the pieces of two write calls on one logger do not interleave.
     * Nothing is formatted while the logger is disabled. Example: a logger named net writing text
     * X logs "net: X".
     */
    @Synchronized private fun write(level: Level, s: String, vararg args: Any?) {
        if (enabled) {
            var logString = Format.format(s, *args)
            if (name != "main") {
                logString = Format.format("%s: %s", name, logString)
            }
            logChunked(level, logString)
        }
    }


    fun info(s: String, vararg args: Any?) {
        write(Level.INFO, s, *args)
    }

    /**
     * Logs at info level.
     */
    fun log(s: String, vararg args: Any?) {
        write(Level.INFO, s, *args)
    }

    fun warn(s: String, vararg args: Any?) {
        write(Level.WARN, s, *args)
    }

    fun warnThrowable(t: Throwable) {
        warn("%-e", t)
    }

    fun debug(s: String, vararg args: Any?) {
        write(Level.DEBUG, s, *args)
    }

    fun debugThrowable(t: Throwable) {
        debug("%-E", t)
    }

    /** The same as [debug]. */
    fun d(s: String, vararg args: Any?) = debug(s, *args)

    fun error(s: String, vararg args: Any?) {
        write(Level.ERROR, s, *args)
    }

    fun errorThrowable(t: Throwable) {
        error("%-E", t)
    }

    /**
     * The same as [warnThrowable].
     */
    fun warn(t: Throwable) = warnThrowable(t)

    /**
     * The same as [errorThrowable].
     */
    fun error(t: Throwable) = errorThrowable(t)

    fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * The same as isEnabled(), for callers that read it as a property.
     */
    val isEnabled: Boolean
        @JvmName("getIsEnabled") get() = enabled

    /**
     * Only a real change touches preferences. Enabling stores the name as true, while disabling
     * removes the key, since LogsMapFactory seeds every stored key as enabled. The notice goes
     * straight to logChunked, so it appears even when logging was just turned off.
     */
    fun setEnabled(enabled: Boolean) {
        if (this.enabled != enabled) {
            this.enabled = enabled
            val editor = logPrefs.edit()
            if (this.enabled) {
                editor.putBoolean(name, true)
            } else {
                editor.remove(name)
            }
            editor.apply()
            logChunked(Level.DEBUG, Format.format("%s: logging %s", this.name, if (this.enabled) "on" else "off"))
        }
    }

    companion object {
        private val LOG_TAG = "flip"
        lateinit var logPrefs: SharedPreferences
        @JvmStatic val defaultExceptionHandler: Thread.UncaughtExceptionHandler
        /**
         * Built on first use by LogsMapFactory from the logPrefs keys, so touching it before init
         * throws. getLogger and getLoggerNames guard it with the companion's lock.
         */
        internal val logs by lazy(LogsMapFactory)

        init {
            // Captured before CrashReportingHandler replaces it as the default handler for threads
            // without their own.
            defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(CrashReportingHandler)
        }

        /**
         * Created enabled and never placed in the registry, so getLogger("main") returns a
         * different instance.
         */
        @JvmField val MAIN = FlipLogger("main", true)

        /**
         * The same logger as MAIN.
         */
        @JvmField val main: FlipLogger = MAIN

        @JvmField val defaultLogger: FlipLogger = MAIN

        val logTag: String
            get() = LOG_TAG

        @JvmStatic val tag: String
            get() = LOG_TAG

        @JvmStatic
        fun create(name: String): FlipLogger = getLogger(name)

        /** The same as [getLogger], as FlipLogger["name"]. */
        operator fun get(name: String): FlipLogger = getLogger(name)

        @JvmStatic
        @Synchronized
        fun init(context: Context) {
            logPrefs = context.getSharedPreferences("logs", Context.MODE_PRIVATE)
        }

        @JvmStatic
        @JvmOverloads
        @Synchronized
        fun getLogger(name: String, enable: Boolean = false): FlipLogger {
            // An existing entry wins and enable is ignored, so a name enabled in preferences stays
            // enabled.
            return logs.getOrPut(name) { FlipLogger(name, enable) }
        }

        @JvmStatic
        @Synchronized fun getLoggerNames(): Collection<String> {
            val list = ArrayList(logs.keys)
            Collections.sort(list)
            return list
        }

        /**
         * The empty stream completes at once and runs LogSizeAction. Its read of the registry
         * forces the lazy build from preferences, on whatever thread subscribeOnIo picks.
         */
        fun startLogSizeSubscription(): Disposable {
            return Observable.empty<Any>().subscribeOnIo()
                    .doOnComplete(LogSizeAction)
                    .subscribe()
        }

        /**
         * Android logcat has a max entry size. Log messages must be chunked into smaller pieces.
         */
        fun logChunked(level: Level, message: String) {
            // Each piece is at most 2048 characters and gets its own log call under the shared
            // tag. For example, 5000 characters become 0–2048, 2048–4096 and 4096–5000, and an
            // empty message logs nothing.
            val maxLen = 2048
            var remainingLength = message.length
            var offset = 0
            while (remainingLength > 0) {
                val segmentLength = Math.min(remainingLength, maxLen)
                val segmentEnd = offset + segmentLength
                val segment = message.substring(offset, segmentEnd)
                when (level) {
                    FlipLogger.Level.DEBUG -> Log.d(logTag, segment)
                    FlipLogger.Level.INFO -> Log.i(logTag, segment)
                    FlipLogger.Level.WARN -> Log.w(logTag, segment)
                    FlipLogger.Level.ERROR -> Log.e(logTag, segment)
                }
                remainingLength -= segmentLength
                offset = segmentEnd
            }
        }

        /**
         * Formats, then splits exactly like logChunked but under the "flipapi" tag, with no logger
         * name and no enabled check.
         */
        @JvmStatic
        fun logFormatted(level: Level, format: String, vararg args: Any) {
            val message = Format.format(format, *args)
            val maxLen = 2048
            var remainingLength = message.length
            var offset = 0
            while (remainingLength > 0) {
                val segmentLength = Math.min(remainingLength, maxLen)
                val segmentEnd = offset + segmentLength
                val segment = message.substring(offset, segmentEnd)
                when (level) {
                    FlipLogger.Level.DEBUG -> Log.d("flipapi", segment) // flipapi logging
                    FlipLogger.Level.INFO -> Log.i("flipapi", segment)
                    FlipLogger.Level.WARN -> Log.w("flipapi", segment)
                    FlipLogger.Level.ERROR -> Log.e("flipapi", segment)
                }
                remainingLength -= segmentLength
                offset = segmentEnd
            }
        }

        /**
         * The same as [logFormatted].
         */
        @JvmStatic
        fun log(level: Level, format: String, vararg args: Any) = logFormatted(level, format, *args)

        /**
         * Shows only the last endCharsToShow characters: four asterisks before them when the
         * secret is longer, one asterisk before the whole secret otherwise, and n/a for null.
         * Example with 4: "abcdefgh" gives "****efgh" and "abc" gives "*abc".
         */
        @JvmStatic
        fun maskSecret(endCharsToShow: Int, secret: String?): String {
            if (secret == null) {
                return "n/a"
            } else {
                val endOfSecret = if (secret.length > endCharsToShow) secret.substring(secret.length - endCharsToShow, secret.length) else secret
                val prefixMask = if (secret.length <= endCharsToShow) "*" else "****"
                return prefixMask + endOfSecret
            }
        }
    }
}
