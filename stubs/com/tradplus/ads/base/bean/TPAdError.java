/*
 * Stand-in for the TradPlus SDK's ad error: a code and a message.
 */
package com.tradplus.ads.base.bean;

public class TPAdError {
    /** The stand-in's error for a load before initSdk. */
    public static final int NOT_STARTED = 1;
    public static final String NOT_STARTED_MSG = "SDK isn't initialized";

    private final int errorCode;
    private final String errorMsg;

    public TPAdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
