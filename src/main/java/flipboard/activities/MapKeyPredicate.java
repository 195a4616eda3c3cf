/*
 * RxJava predicate that passes a result map only when it contains the given key, whatever Boolean
 * is stored under it.
 */
package flipboard.activities;

import io.reactivex.functions.Predicate;

import java.util.Map;

class MapKeyPredicate implements Predicate<Map<String, Boolean>> {
    final FlipboardActivity activity;
    final String key;

    MapKeyPredicate(FlipboardActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public boolean test(Map<String, Boolean> map) {
        return map.containsKey(key);
    }
}
