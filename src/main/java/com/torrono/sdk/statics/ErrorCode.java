/*
 * Enumerates the ways an ad load can fail, each a fixed integer code with a short English message
 * read through getCode and getMsg. SDK-side failures use 1001 to 1006, from no network to a
 * resource that failed to load; the 400xx values are the server-reported ones.
 */
package com.torrono.sdk.statics;

/**
 * Load errors; the four server statuses keep their numbers as codes.
 */
public enum ErrorCode {
    FLATErrorCodeNoNetwork(1001, "no network"),
    FLATErrorCodeNetworkAnomalies(1002, "network anomalies"),
    FLATErrorCodeNoUnitId(1003, "no unit id"),
    FLATErrorCodeServerDataError(1004, "server data error"),
    FLATErrorCodeNoAdData(1005, "no ad data"),
    FLATErrorCodeLoadResourceFailed(1006, "load resource failed"),
    FLATErrorCodeNotValidate(40003, "request not validated"),
    FLATErrorCodeAdNotExist(40101, "ad unit does not exist"),
    FLATErrorCodeAdxCurtains(40102, "adx curtains"),
    FLATErrorCodeNotMatchAdvertising(40103, "no matching advertising");

    private final int code;
    private final String msg;

    ErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
