package telvenex.com.services;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Printer settings, kept in SharedPreferences apart from the login session, so a logout keeps
 * them. The printer addresses read "" and the print switches read false until stored; the
 * printer name and the device token read null.
 */
public class SessionManagerPrinter {

    private static final String PREF_NAME = "telvenex_printer";
    private static final String KEY_KOT_IP_ADDRESS = "kot_ip_address";
    private static final String KEY_PRINTER_IP_ADDRESS = "printer_ip_address";
    private static final String KEY_PRINTER_NAME = "printer_name";
    private static final String KEY_PRINT_STATUS = "print_status";
    private static final String KEY_KOT_PRINT_STATUS = "kot_print_status";
    private static final String KEY_DEVICE_TOKEN = "device_token";

    private final SharedPreferences pref;

    public SessionManagerPrinter(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** The KOT printer address, e.g. "TCP:192.168.1.20". */
    public String getKOTIpAddress() {
        return pref.getString(KEY_KOT_IP_ADDRESS, "");
    }

    public void setKOTIpAddress(String kotIpAddress) {
        pref.edit().putString(KEY_KOT_IP_ADDRESS, kotIpAddress).commit();
    }

    /** The bill printer address, e.g. "TCP:192.168.1.21". */
    public String getPrinterIpAddress() {
        return pref.getString(KEY_PRINTER_IP_ADDRESS, "");
    }

    public void setPrinterIpAddress(String printerIpAddress) {
        pref.edit().putString(KEY_PRINTER_IP_ADDRESS, printerIpAddress).commit();
    }

    /** The Epson printer series number, as text. */
    public String getPrinterName() {
        return pref.getString(KEY_PRINTER_NAME, null);
    }

    public void setPrinterName(String printerName) {
        pref.edit().putString(KEY_PRINTER_NAME, printerName).commit();
    }

    /** Whether printing is on. */
    public Boolean getPrintStatus() {
        return pref.getBoolean(KEY_PRINT_STATUS, false);
    }

    public void setPrintStatus(Boolean printStatus) {
        pref.edit().putBoolean(KEY_PRINT_STATUS, printStatus).commit();
    }

    /** Whether the last KOT was printed. */
    public Boolean getKOTPrintStatus() {
        return pref.getBoolean(KEY_KOT_PRINT_STATUS, false);
    }

    public void setKOTPrintStatus(Boolean kotPrintStatus) {
        pref.edit().putBoolean(KEY_KOT_PRINT_STATUS, kotPrintStatus).commit();
    }

    public String getDeviceToken() {
        return pref.getString(KEY_DEVICE_TOKEN, null);
    }
}
