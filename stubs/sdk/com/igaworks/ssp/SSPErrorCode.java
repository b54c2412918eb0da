// Stand-in for the ad SDK's error value (com.igaworks.ssp.SSPErrorCode); not the real SDK.
// Written from this library's call sites only: callers read getErrorCode() / getErrorMessage().
package com.igaworks.ssp;

public class SSPErrorCode {
    private final int errorCode;
    private final String errorMessage;

    public SSPErrorCode(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "SSPErrorCode(" + errorCode + ", " + errorMessage + ")";
    }
}
