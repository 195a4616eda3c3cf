package com.amazon.device.ads;

/**
 * Stand-in for the outside Amazon publisher ads (TAM/DTB) SDK, which is not served here. It holds only the members the app calls.
 */
public class AdError {
    public enum ErrorCode {
        NO_FILL, NETWORK_ERROR, NETWORK_TIMEOUT, INTERNAL_ERROR, REQUEST_ERROR
    }

    private final ErrorCode code;
    private final String message;

    public AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
