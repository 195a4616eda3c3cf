package flipboard.service;

import flipboard.model.UserState;

/**
 * Writes a prominence override type into the user's state data when run. run returns false and
 * changes nothing when no user state exists, and true once the value is written.
 */
class ProminenceOverrideStateChanger implements UserService.StateChanger {
    final UserService userService;
    final String prominenceOverrideType;

    ProminenceOverrideStateChanger(UserService userService, String prominenceOverrideType) {
        this.userService = userService;
        this.prominenceOverrideType = prominenceOverrideType;
    }

    @Override
    public boolean run() {
        UserState state = userService.userState;
        if (state == null) {
            return false;
        }
        state.state.data.prominenceOverrideType = prominenceOverrideType;
        return true;
    }
}
