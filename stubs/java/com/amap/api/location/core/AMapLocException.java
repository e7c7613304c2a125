/*
 * Stand-in for the AMap location SDK's error holder: 0 means no error.
 */
package com.amap.api.location.core;

public class AMapLocException {
    public static final int ERROR_CODE_NONE = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION = 1;

    private final int errorCode;

    public AMapLocException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
