// Stand-in for com.epson.epos2.Epos2Exception from the Epson ePOS2 SDK (not served by any registry).
// Only what the app calls: getErrorStatus() and ERR_PROCESSING, plus the statuses this stand-in throws.
package com.epson.epos2;

public class Epos2Exception extends Exception {
    public static final int ERR_PARAM = 1;
    public static final int ERR_ILLEGAL = 5;
    public static final int ERR_PROCESSING = 6;

    private final int errorStatus;

    public Epos2Exception(int errorStatus) {
        super("Epos2Exception status " + errorStatus);
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
