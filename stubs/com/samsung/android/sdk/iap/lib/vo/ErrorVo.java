// Stand-in for Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib) ErrorVo.
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {
    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * There is no getErrorString; the text shows only through dump.
     */
    public String dump() {
        return "ErrorCode: " + errorCode + " ErrorString: " + errorString;
    }
}
