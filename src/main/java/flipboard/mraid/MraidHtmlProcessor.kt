package flipboard.mraid

import android.content.Context
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * A static utility class which handles creating a full, MRAID compatible
 * HTML content.
 */
object MraidHtmlProcessor {
    /**
     * We consider all supplied external ad networks' creative's HTML as a fragment
     * that is inserted into an MRAID compatible wrapper.
     *
     * The wrapper sets the viewport to the device width, disables user scaling
     * and hides overflowing content.
     */
    fun wrapHtml(rawHtml: String, context: Context): String {
        // The creative's HTML is kept as supplied, newlines included.
        val sb = StringBuffer(rawHtml)

        // Check if creative uses mraid.js
        val matcher: Matcher = Pattern.compile("<script\\s+[^>]*\\bsrc\\s*=\\s*([\\\"\\'])mraid\\.js\\1[^>]*>\\s*</script>\\n*", Pattern.CASE_INSENSITIVE).matcher(sb)
        // If so, remove mraid.js include

        if (matcher.find()) {
            // Only the first matching mraid.js include is removed. Its opening and closing quotes
            // must match, as in src="mraid.js".
            sb.delete(matcher.start(), matcher.end())
        }

        // The bundled mraid.js is inlined instead
        val script = "<script> ${MraidScriptLoader.getScript(context)} </script>"

        // The wrapper head goes before the creative and the closing tags after it, so the creative
        // ends up inside body.
        sb.insert(0, "<!DOCTYPE html><html><head><meta name='viewport' content='width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no' /> <style>\n" +
                "            html, body { margin:0; padding:0; width: 100%; height: 100%; overflow: hidden}\n" +
                "            </style> " + script + "</head><body>")
        sb.append("</body></html>")

        return sb.toString()
    }
}
