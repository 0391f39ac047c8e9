// Stand-in for com.epson.epos2.printer.ReceiveListener from the Epson ePOS2 SDK (not served by any registry).
package com.epson.epos2.printer;

public interface ReceiveListener {
    void onPtrReceive(Printer printerObj, int code, PrinterStatusInfo status, String printJobId);
}
