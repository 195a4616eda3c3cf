package flipboard.activities;

import java.util.Map;

class MapKeyPredicate implements e.b.d.h_2<Map<String, Boolean>> {
    final FlipboardActivity activity;
    final String key;

    MapKeyPredicate(FlipboardActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public boolean test(Map<String, Boolean> map) {
        // Only the key's presence counts; its Boolean value is ignored.
        return map.containsKey(key);
    }
}
