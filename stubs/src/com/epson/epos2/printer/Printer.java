// Stand-in for com.epson.epos2.printer.Printer from the Epson ePOS2 SDK (not served by any registry; the
// real class drives an Epson receipt printer over TCP/Bluetooth/USB). Only the members the app calls.
// It keeps what the app adds (text, feed lines, cuts; alignment and size are ignored) as the printed
// document. connect() remembers the target the app passes (e.g. "TCP:127.0.0.1"); sendData() appends the
// document, under a header line naming the target, to target/printed.txt (system property "epos2.output"
// overrides the path), keeps it in Printer.printed, and then, on a new thread as the SDK does, calls the
// ReceiveListener with code 0 (success) and the status of an online, connected printer with paper.
// As in the SDK, the command buffer is kept after sendData until clearCommandBuffer().
package com.epson.epos2.printer;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Printer {
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int PARAM_DEFAULT = -2;

    public static final int MODEL_ANK = 0;

    public static final int ALIGN_LEFT = 0;

    public static final int CUT_FEED = 1;

    public static final int PAPER_NEAR_END = 1;
    public static final int PAPER_EMPTY = 2;

    public static final int SWITCH_ON = 1;

    public static final int MECHANICAL_ERR = 1;
    public static final int AUTOCUTTER_ERR = 2;
    public static final int UNRECOVER_ERR = 3;
    public static final int AUTORECOVER_ERR = 4;

    public static final int HEAD_OVERHEAT = 1;
    public static final int MOTOR_OVERHEAT = 2;
    public static final int BATTERY_OVERHEAT = 3;
    public static final int WRONG_PAPER = 4;

    public static final int BATTERY_LEVEL_0 = 0;
    public static final int BATTERY_LEVEL_1 = 1;

    /** Result code passed to onPtrReceive for a finished job (the SDK's success code). */
    static final int CODE_SUCCESS = 0;

    /** The last documents sent, oldest first, for a test to read. */
    public static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());
    private static final int PRINTED_KEPT = 50;

    private final StringBuilder buffer = new StringBuilder();
    private ReceiveListener listener;
    private String target;

    public Printer(int printerSeries, int lang, Context context) throws Epos2Exception {
    }

    public synchronized void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public void addTextAlign(int align) throws Epos2Exception {
    }

    public void addTextSize(int width, int height) throws Epos2Exception {
    }

    public synchronized void addFeedLine(int line) throws Epos2Exception {
        for (int i = 0; i < line; i++) {
            buffer.append('\n');
        }
    }

    public synchronized void addText(String data) throws Epos2Exception {
        if (data == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        buffer.append(data);
    }

    public synchronized void addCut(int type) throws Epos2Exception {
        if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) != '\n') {
            buffer.append('\n');
        }
        buffer.append("--------------- cut ---------------\n");
    }

    public synchronized void clearCommandBuffer() {
        buffer.setLength(0);
    }

    public synchronized void connect(String target, int timeout) throws Epos2Exception {
        if (target == null || target.isEmpty()) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        this.target = target;
    }

    public synchronized void disconnect() throws Epos2Exception {
        target = null;
    }

    public void sendData(int timeout) throws Epos2Exception {
        final String document;
        final String sentTo;
        synchronized (this) {
            if (target == null) {
                throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
            }
            document = buffer.toString();
            sentTo = target;
        }
        writeOut(sentTo, document);
        synchronized (printed) {
            printed.add(document);
            while (printed.size() > PRINTED_KEPT) {
                printed.remove(0);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReceiveListener current;
                synchronized (Printer.this) {
                    current = listener;
                }
                if (current != null) {
                    current.onPtrReceive(Printer.this, CODE_SUCCESS, onlineStatus(), "");
                }
            }
        }, "epos2-callback").start();
    }

    private static PrinterStatusInfo onlineStatus() {
        // online, connected, cover closed, paper OK (0), no paper feed, panel switch off (0),
        // no error (0), no auto-recover error (0), battery full (6: neither level 0 nor 1)
        return new PrinterStatusInfo(TRUE, TRUE, FALSE, 0, FALSE, 0, 0, 0, 6);
    }

    private static synchronized void writeOut(String sentTo, String document) {
        File file = new File(System.getProperty("epos2.output", "target/printed.txt"));
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            out.write("===== printed on " + sentTo + " =====\n");
            out.write(document);
            if (!document.endsWith("\n")) {
                out.write('\n');
            }
        } catch (IOException e) {
            System.err.println("epos2 stand-in: cannot write " + file + ": " + e);
        }
    }
}
