package flipboard.activities;

/**
 * A permission request's result for one permission ({@link FlagMapper}); MapKeyPredicate has
 * already checked that the permission is in the map.
 */
class PermissionGrantedMapper extends FlagMapper {
    PermissionGrantedMapper(FlipboardActivity activity, String permission) {
        super(activity, permission);
    }
}
