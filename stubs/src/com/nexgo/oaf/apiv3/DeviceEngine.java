// Stand-in for com.nexgo.oaf.apiv3.DeviceEngine from the Nexgo SmartPOS SDK (a device library no registry
// serves). Only getPrinter(), as AllSuccessFragment calls it (as .printer).
package com.nexgo.oaf.apiv3;

import com.nexgo.oaf.apiv3.device.printer.Printer;

public class DeviceEngine {
    private final Printer printer = new Printer();

    public Printer getPrinter() {
        return printer;
    }
}
