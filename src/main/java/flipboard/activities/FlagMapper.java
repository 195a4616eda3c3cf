/*
 * Rx function that picks one flag out of a profile flags map, using the key given at construction;
 * a key absent from the map gives null.
 */
package flipboard.activities;

import java.util.Map;

class FlagMapper implements io.reactivex.functions.Function<Map<String, Boolean>, Boolean> {

    final FlipboardActivity activity;
    final String key;

    FlagMapper(FlipboardActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public Boolean apply(Map<String, Boolean> profileFlagsResponse) {
        return profileFlagsResponse.get(this.key);
    }
}
