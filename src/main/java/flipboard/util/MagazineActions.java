/*
 * Static helpers for magazine actions through the Flap service: downscaling a picked image,
 * removing an item, adding an item or following via promoteToCover, and deleting a magazine.
 * Results reach the caller's observer, except deletion, which uses MagazineDeleteObserver.
 */
package flipboard.util;

import android.app.Activity;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.io.IOException;
import java.util.Map;

public class MagazineActions {
    /**
     * The shared activity log, also written to by MagazineDeleteObserver.
     */
    public static final FlipLogger log;

    static {
        log = FlipboardActivity.activityLog;
    }

    public static String loadScaledBitmap(Activity context, String picPath) {
        // The size limit passed to downscaleImage is 2097152 on high-memory devices and 589824
        // otherwise. On an IOException, the error is logged and null is returned.
        int maxSize = FlipboardManager.getInstance().getNetworkManager2().isHighMemoryDevice() ? 2097152 : 589824;
        try {
            return FlipboardUtils.downscaleImage(context, picPath, maxSize);
        } catch (IOException e) {
            FlipLogger.MAIN.warnThrowable(e);
            return null;
        }
    }

    public static void removeItemFromMagazine(Section section, FeedItem item, FlapService.TypedResultObserver<Map<String, Object>> observer) {
        FlipboardManager service = FlipboardManager.getInstance();
        String target = FlipboardUtils.getMagazineTarget2(section, item);
        // Removal happens only when a target is found and the user is either in the section or the
        // item's author. Otherwise an error is logged and the observer is never called.
        if (target == null || !(section.isUserInSection(service.getUser()) || item.isAuthor(service.getUser()))) {
            FlipLogger.MAIN.error("can't remove item %s from magazine %s", item.getTitle(), target);
        } else {
            service.getFlapService().removeFromMagazine(service.getUser(), target, item, observer);
        }
    }

    public static void addItemToMagazine(Section section, FeedItem item, FlapService.TypedResultObserver<Map<String, Object>> observer) {
        FlipboardManager service = FlipboardManager.getInstance();
        service.getFlapService().promoteToCover(service.getUser(), section.getMeta2().getMagazineTarget(), item, observer);
    }

    public static void followMagazine(Magazine magazine, FlapService.TypedResultObserver<Map<String, Object>> observer) {
        // Following a magazine is a promoteToCover call with no item.
        FlipboardManager.getInstance().getFlapService().promoteToCover(FlipboardManager.getInstance().getUser(), magazine.magazineTarget, (FeedItem) null, observer);
    }

    public static void deleteMagazine(FlipboardActivity activity, String target) {
        FlipboardManager service = FlipboardManager.getInstance();
        // The observer keeps the service, target and activity so it can update the user on success
        // or show the failure message.
        service.getFlapService().deleteMagazine(service.getUser(), target, new MagazineDeleteObserver(service, target, activity));
    }
}
