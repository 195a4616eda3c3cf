/*
 * Checks and acts on a URL-lengthening response: isSuccessful requires the success flag plus a
 * non-null result and url, and openLengthenedUrl hands links with the app's own scheme to
 * FlipboardUrlHandler and opens any other link with ACTION_VIEW.
 */
package flipboard.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import flipboard.model.LengthenURLResponse;
import flipboard.service.FlipboardUrlHandler;

public class LengthenUrlUtils {
    public static boolean isSuccessful(LengthenURLResponse response) {
        return response != null && response.success && response.result != null && response.result.url != null;
    }

    public static void openLengthenedUrl(Context cx, LengthenURLResponse.Result value, String navFrom, Intent originalIntent) {
        Uri uri = Uri.parse(value.url);
        if (uri.getScheme().equals("flipboard")) {
            FlipboardUrlHandler.handleUrl(cx, uri, navFrom, originalIntent);
        } else {
            cx.startActivity(new Intent(Intent.ACTION_VIEW).setData(uri));
        }
    }
}
