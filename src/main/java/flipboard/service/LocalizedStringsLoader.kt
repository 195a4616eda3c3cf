/*
 * Picks the dynamic strings for the current locale and stores them on the owner. If the data did
 * not come from cache and a per-language file exists, that file is read first. Otherwise, or if
 * reading that file fails, the full all-languages data is parsed, one language is taken out of it,
 * and that language is written back asynchronously to the per-language file. Any exception is
 * logged and reported, and the owner's strings are left as they were.
 */
package flipboard.service

import android.support.v4.util.ArrayMap
import app.json.GsonHelper
import app.ui.subset
import flipboard.app.LocaleHelper
import flipboard.util.FlipLogger
import flipboard.util.reportCrash
import java.io.File
import java.io.FileInputStream
import java.util.Locale

class LocalizedStringsLoader(private val observer: DynamicStringsObserver, private val name: String,
                             private val fromCache: Boolean, private val data: ByteArray) : Function0<Unit> {
    override fun invoke() {
        try {
            val t0 = System.currentTimeMillis()
            val langCode = LocaleHelper.locale
            val flapLocale = observer.owner.flapService.toFlapLocale(Locale.getDefault().language, langCode)
            // The per-language file has the watched file's path with the language code appended.
            // If name is not a watched file, the !! throws, and the outer catch handles it.
            val localizedDynamicStringsFile = File(observer.owner.watchedFiles[name]!!.local.absolutePath + langCode)
            val typeToken = DynamicStringsTypeToken()
            var stringsObj: Map<String, String>? = null

            if (!fromCache && localizedDynamicStringsFile.exists()) { // only load the relevant language
                observer.owner.logger.info("Only loading the relevant language")
                val stream = FileInputStream(localizedDynamicStringsFile)
                stringsObj = try {
                    GsonHelper.fromJsonStreamType(stream, typeToken.type)
                } catch (e: ArrayIndexOutOfBoundsException) {
                    reportCrash(e)
                    // remove the file to reload it
                    localizedDynamicStringsFile.delete()
                    null
                }
            }

            // This branch runs when the data came from cache, when there is no per-language file,
            // or when reading that file failed.
            if (stringsObj == null) {
                observer.owner.logger.info("Have to load all languages this time")
                val allLanguages = GsonHelper.fromJsonBytesType(data, typeToken.type) as Map<String, String>?
                if (allLanguages != null) {
                    // Fallback order: the exact language code, then the flap locale, then English,
                    // then an empty map with a warning.
                    stringsObj = when {
                        allLanguages.containsKey(langCode) -> subset(allLanguages, langCode)
                        allLanguages.containsKey(flapLocale) -> subset(allLanguages, flapLocale)
                        allLanguages.containsKey("en") -> subset(allLanguages, "en")
                        else -> {
                            FlipLogger.main.warn("unable to find dynamic strings for %s: keys=%s", flapLocale, allLanguages.keys)
                            ArrayMap()
                        }
                    }

                    // write the file asynchronously
                    LocalizedStringsWriter(stringsObj, localizedDynamicStringsFile, "write-localized-dynamicstrings").start()
                }
            }
            // If the full data parsed to null, this sets the owner's strings to null.
            observer.owner.dynamicStrings = stringsObj
            observer.owner.logger.debug("Loading strings took %s ms", System.currentTimeMillis() - t0)
        } catch (e: Exception) {
            observer.owner.logger.warn("failed to parse dynamicStrings.json: %-E", e)
            reportCrash(e)
        }
    }
}
