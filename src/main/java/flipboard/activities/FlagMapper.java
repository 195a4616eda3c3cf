package flipboard.activities;

import java.util.Map;

class FlagMapper implements e.b.d.f_2<Map<String, Boolean>, Boolean> {

    final BaseActivity activity;
    final String key;

    FlagMapper(BaseActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    /**
     * Returns the flag for key, or null when the response lacks that key.
     */
    @Override
    public Boolean apply(Map<String, Boolean> profileFlagsResponse) {
        return profileFlagsResponse.get(this.key);
    }
}
