// Stand-in for com.epson.epos2.printer.PrinterStatusInfo from the Epson ePOS2 SDK (not served by any registry).
// The status the stand-in Printer reports with each finished job; only the getters the app calls.
package com.epson.epos2.printer;

/**
 * Immutable: the package-private constructor sets all nine int fields once, in parameter order,
 * and each getter returns its field unchanged.
 */
public class PrinterStatusInfo {
    private final int online;
    private final int connection;
    private final int coverOpen;
    private final int paper;
    private final int paperFeed;
    private final int panelSwitch;
    private final int errorStatus;
    private final int autoRecoverError;
    private final int batteryLevel;

    PrinterStatusInfo(int online, int connection, int coverOpen, int paper, int paperFeed,
                      int panelSwitch, int errorStatus, int autoRecoverError, int batteryLevel) {
        this.online = online;
        this.connection = connection;
        this.coverOpen = coverOpen;
        this.paper = paper;
        this.paperFeed = paperFeed;
        this.panelSwitch = panelSwitch;
        this.errorStatus = errorStatus;
        this.autoRecoverError = autoRecoverError;
        this.batteryLevel = batteryLevel;
    }

    public int getOnline() {
        return online;
    }

    public int getConnection() {
        return connection;
    }

    public int getCoverOpen() {
        return coverOpen;
    }

    public int getPaper() {
        return paper;
    }

    public int getPaperFeed() {
        return paperFeed;
    }

    public int getPanelSwitch() {
        return panelSwitch;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public int getAutoRecoverError() {
        return autoRecoverError;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }
}
