package flipboard.activities;

import io.reactivex.functions.Function;

import java.util.Map;

class PermissionGrantedMapper implements Function<Map<String, Boolean>, Boolean> {
    final FlipboardActivity activity;
    final String permission;

    PermissionGrantedMapper(FlipboardActivity activity, String permission) {
        this.activity = activity;
        this.permission = permission;
    }

    @Override
    public Boolean apply(Map<String, Boolean> results) {
        // MapKeyPredicate has already checked that the permission is in the map.
        return Boolean.TRUE.equals(results.get(permission));
    }
}
