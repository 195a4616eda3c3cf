/*
 * Meters article reads per content service in one SharedPreferences file per service, cached in a
 * static map. Each file holds items_read_this_period, start_of_period, and one read timestamp per
 * article key. getAccessType decides FULL, COUNTED or NONE, recordItemRead counts a new read, and
 * getMeteringFooter builds the meter text. Each of these reads the count through
 * getItemsReadThisPeriod, which first clears the counter once the period has passed.
 */
package flipboard.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.json.JsonModel;
import flipboard.app.R;
import app.ui.StringFormatter;

import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MeteringHelper {
    /**
     * Created lazily. ensurePreferences must run for a service before its entry is read, or the
     * lookup returns null.
     */
    private static Map<String, SharedPreferences> preferencesByService;
    private static FlipLogger log;

    /**
     * FULL means the read is not counted, COUNTED is a new read within the limit, and NONE means
     * the limit is reached.
     */
    public enum AccessType {
        FULL,
        COUNTED,
        NONE
    }

    public enum ExitPath {
        signIn,
        cancel,
        readArticle,
        subscribe
    }

    public enum MeteringViewUsageType {
        roadblockPage
    }

    public static class MeteringFooter extends JsonModel {
        public final String meterMessage;

        public MeteringFooter(String footerText) {
            this.meterMessage = footerText;
        }
    }

    static {
        log = FlipLogger.getLogger("metering");
    }

    public static String getMeteringExplanation(ConfigService nytConfigService) {
        int id;
        // Null or "day" selects the day text, "week" the week text, and any other value the month
        // text. getMeteringStatus and getItemsReadThisPeriod use the same mapping.
        if (nytConfigService.meteringTimeUnit == null || nytConfigService.meteringTimeUnit.equals("day")) {
            id = R.string.metering_explanation_day;
        } else if (nytConfigService.meteringTimeUnit.equals("week")) {
            id = R.string.metering_explanation_week;
        } else {
            id = R.string.metering_explanation_month;
        }
        return FlipboardManager.getInstance().getAppContext().getString(id);
    }

    /**
     * Returns null when the item is not metered, has no config service, belongs to an entitled
     * account, or is below the display threshold.
     */
    public static MeteringFooter getMeteringFooter(Context c, FeedItem item) {
        if (item.getMeteringEnabled()) {
            ConfigService configService = item.getContentConfigService();
            if (configService != null) {
                Account account = FlipboardManager.getInstance().getUser().getAccountForService(configService.id);
                if (account != null && account.isEntitled()) {
                    return null;
                }
                int unitsRead = getItemsReadThisPeriod(c, item.getContentService());
                // An item not yet recorded is counted in, so the footer includes the article being
                // shown.
                if (!isItemRecorded(c, item)) {
                    unitsRead++;
                }
                ConfigService currentConfigService = item.getContentConfigService();
                if (currentConfigService == null) {
                    return null;
                }
                String formatString = getMeteringStatus(currentConfigService);
                // Example: minimum 3, maximum 10, two recorded reads plus this new one gives 3, so
                // the footer shows 3 of 10. With 12 reads, the first number is capped at 10.
                if (unitsRead < currentConfigService.minimumReadArticlesBeforeMeteringShown) {
                    return null;
                }
                return new MeteringFooter(StringFormatter.format(formatString, Integer.valueOf(Math.min(unitsRead, configService.meteringMaxArticleCountPerSession)), Integer.valueOf(configService.meteringMaxArticleCountPerSession), configService.displayName()));
            }
        }
        return null;
    }

    public static void recordItemRead(Context c, FeedItem item) {
        if (item.getMeteringEnabled()) {
            ConfigService configService = item.getContentConfigService();
            if (configService != null) {
                ensurePreferences(c, item.getContentService());
                SharedPreferences prefs = preferencesByService.get(item.getContentService());
                String key = getSourceKey(item.getSourceURL());
                // An article already keyed is never counted twice.
                if (!prefs.contains(key)) {
                    int unitsRead = getItemsReadThisPeriod(c, item.getContentService()) + 1;
                    // Reads beyond the maximum are not stored, so the stored counter never passes
                    // the limit.
                    if (unitsRead <= configService.meteringMaxArticleCountPerSession) {
                        SharedPreferences.Editor meters = prefs.edit();
                        meters.putInt("items_read_this_period", unitsRead);
                        long readTime = System.currentTimeMillis();
                        meters.putLong(key, readTime);
                        // The period starts at the first read recorded after a reset.
                        if (!prefs.contains("start_of_period")) {
                            meters.putLong("start_of_period", readTime);
                        }
                        meters.apply();
                        log.debug("Item not read yet, items read today including this one: %d", Integer.valueOf(unitsRead));
                    } else {
                        log.debug("Item count has exceeded metering units", new Object[0]);
                    }
                }
            }
        }
    }

    private static boolean isItemRecorded(Context c, FeedItem item) {
        ensurePreferences(c, item.getContentService());
        return preferencesByService.get(item.getContentService()).contains(getSourceKey(item.getSourceURL()));
    }

    public static AccessType getAccessType(Context c, FeedItem item) {
        AccessType type = AccessType.NONE;
        // A null, unmetered or service-less item gets FULL.
        if (item == null || !item.getMeteringEnabled() || item.getContentService() == null) {
            log.debug("Allowed to read item because item is not NYT or not metered", new Object[0]);
            type = AccessType.FULL;
        } else {
            Account account = FlipboardManager.getInstance().getUser().getAccountForService(item.getContentService());
            if (account == null || !account.isEntitled()) {
                long expiration;
                ensurePreferences(c, item.getContentService());
                ConfigService configService = FlipboardManager.getInstance().getConfigService(item.getContentService());
                SharedPreferences prefs = preferencesByService.get(item.getContentService());
                String key = getSourceKey(item.getSourceURL());
                // A recently read article is FULL. An expired one loses its key and is then judged
                // as a new read.
                if (prefs.contains(key)) {
                    log.debug("We've seen this article before: %s", key);
                    expiration = prefs.getLong(key, -1);
                    long now = System.currentTimeMillis();
                    // Expiration is in seconds, and the long multiply avoids overflow. Example:
                    // 86400 s against a read 25 h earlier gives 90,000,000 > 86,400,000, so the
                    // key is removed.
                    if (now - expiration > configService.meteringReadArticleExpirationTime * 1000L) {
                        log.debug("But it's expired, last used %d ms ago", Long.valueOf(now - expiration));
                        prefs.edit().remove(key).apply();
                    } else {
                        type = AccessType.FULL;
                    }
                }
                int allowedNewReads = getItemsReadThisPeriod(c, item.getContentService());
                // Example: maximum 10, 9 read gives COUNTED, and 10 read gives NONE. Nothing is
                // recorded here.
                if (type == AccessType.NONE && allowedNewReads < configService.meteringMaxArticleCountPerSession) {
                    log.debug("Allowed to read item because we havent reached the daily limit yet (%d/%d)", Integer.valueOf(allowedNewReads), Integer.valueOf(configService.meteringMaxArticleCountPerSession));
                    type = AccessType.COUNTED;
                }
            } else {
                log.debug("Allowed to read item because user is entitled", new Object[0]);
                type = AccessType.FULL;
            }
        }
        log.debug("Allowed to read item? %s", type);
        return type;
    }

    public static String getMeteringStatus(ConfigService nytConfigService) {
        int id;
        if (nytConfigService.meteringTimeUnit == null || nytConfigService.meteringTimeUnit.equals("day")) {
            id = R.string.metering_status_day;
        } else if (nytConfigService.meteringTimeUnit.equals("week")) {
            id = R.string.metering_status_week;
        } else {
            id = R.string.metering_status_month;
        }
        return FlipboardManager.getInstance().getAppContext().getString(id);
    }

    private static void ensurePreferences(Context c, String key) {
        if (preferencesByService == null) {
            preferencesByService = new HashMap(10);
        }
        if (!preferencesByService.containsKey(key)) {
            // One private file per service string, with mode 0 being MODE_PRIVATE.
            preferencesByService.put(key, c.getSharedPreferences("shared_prefs_metering_" + key, 0));
        }
    }

    public static int getItemsReadThisPeriod(Context c, String service) {
        ensurePreferences(c, service);
        SharedPreferences prefs = preferencesByService.get(service);
        if (prefs.contains("start_of_period")) {
            long periodStartMillis = prefs.getLong("start_of_period", 0);
            ConfigService configService = FlipboardManager.getInstance().getConfigService(service);
            Calendar startOfPeriod = Calendar.getInstance();
            startOfPeriod.setTimeInMillis(periodStartMillis);
            Calendar now = Calendar.getInstance();
            // The Calendar field is 2 (MONTH) by default, 6 (DAY_OF_YEAR) for day or null, and 3
            // (WEEK_OF_YEAR) for week.
            int field = 2;
            if (configService.meteringTimeUnit == null || configService.meteringTimeUnit.equals("day")) {
                field = 6;
            } else if (configService.meteringTimeUnit.equals("week")) {
                field = 3;
            }
            // The period is cleared when the field has advanced by at least
            // meteringUnitsPerSession, or when the year (field 1) has increased. Example: day
            // unit, 1 unit, start day 100, now day 101 gives a difference of 1, so it resets. From
            // Dec 31 to Jan 1 the difference is negative, but the year check resets it.
            if (now.get(field) - startOfPeriod.get(field) >= configService.meteringUnitsPerSession || now.get(1) > startOfPeriod.get(1)) {
                prefs.edit().remove("start_of_period").remove("items_read_this_period").apply();
            }
        }
        // Returns 0 after a reset or when nothing has been stored.
        return prefs.getInt("items_read_this_period", 0);
    }

    // Drops the URL scheme so that the same article is keyed alike over http and https.
    private static String getSourceKey(String sourceURL) {
        if (sourceURL == null) {
            return null;
        }
        int index = sourceURL.indexOf(58);
        return index > 0 ? sourceURL.substring(index) : sourceURL;
    }
}
