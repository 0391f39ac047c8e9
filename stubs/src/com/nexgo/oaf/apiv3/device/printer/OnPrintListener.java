// Stand-in for com.nexgo.oaf.apiv3.device.printer.OnPrintListener from the Nexgo SmartPOS SDK (no
// registry serves it).
package com.nexgo.oaf.apiv3.device.printer;

public interface OnPrintListener {
    void onPrintResult(int retCode);
}
