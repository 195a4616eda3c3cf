/*
 * Receives the outcome of the token fetch started by FlipboardUtils.broadcastUserSync and only
 * logs it; the returned token map is not used here.
 */
package flipboard.util;

import java.util.Map;

import flipboard.service.FlapService;

final class AccessTokenObserver implements FlapService.TypedResultObserver<Map<String, Object>> {
    @Override
    public void onSuccess(Map<String, Object> apiAccessToken) {
        FlipLogger.logFormatted(FlipLogger.Level.DEBUG, "Successfully fetched api accesstoken from flap");
    }

    @Override
    public void onError(String errorMessage) {
        FlipLogger.logFormatted(FlipLogger.Level.ERROR, "Failed to fetch api accesstoken from flap: %s", errorMessage);
    }
}
