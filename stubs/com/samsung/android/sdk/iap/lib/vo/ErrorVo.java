// Stand-in for the Samsung IAP library's result of a request: an error code (0: none) and a message.
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {
    private final int mErrorCode;
    private final String mErrorString;

    public ErrorVo(int errorCode, String errorString) {
        mErrorCode = errorCode;
        mErrorString = errorString;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String toString() {
        return "ErrorVo " + mErrorCode + ": " + mErrorString;
    }
}
