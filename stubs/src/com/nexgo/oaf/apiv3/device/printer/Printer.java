// Stand-in for com.nexgo.oaf.apiv3.device.printer.Printer from the Nexgo SmartPOS SDK (the built-in
// printer of a Nexgo terminal; no registry serves it). Only the members AllSuccessFragment calls; it
// prints nothing and logs the calls. startPrint reports 0 (success) to the listener.
package com.nexgo.oaf.apiv3.device.printer;

import android.graphics.Typeface;
import android.util.Log;

public class Printer {
    private static final String TAG = "NexgoPrinter";

    public int initPrinter() {
        Log.d(TAG, "initPrinter");
        return 0;
    }

    public void setTypeface(Typeface typeface) {
        Log.d(TAG, "setTypeface");
    }

    public void setLetterSpacing(int spacing) {
        Log.d(TAG, "setLetterSpacing " + spacing);
    }

    public int cutPaper() {
        Log.d(TAG, "cutPaper");
        return 0;
    }

    public int startPrint(boolean rollPaperEnd, OnPrintListener listener) {
        Log.d(TAG, "startPrint");
        if (listener != null) {
            listener.onPrintResult(0);
        }
        return 0;
    }
}
