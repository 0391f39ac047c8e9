package telvenex.com.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.epson.epos2.Epos2Exception;

/**
 * Alerts for the outcome of a printer job.
 */
public class ShowMsg {

    /** The result code of a print job and the printer's state in words. */
    public static void showResult(int code, String errMsg, Context context) {
        show("Result: " + code + "\n" + errMsg, context);
    }

    /** The printer call that failed and, for an Epos2Exception, its error status. */
    public static void showException(Exception e, String method, Context context) {
        String status;
        if (e instanceof Epos2Exception) {
            status = String.valueOf(((Epos2Exception) e).getErrorStatus());
        } else {
            status = e.toString();
        }
        show("Method: " + method + "\nStatus: " + status, context);
    }

    private static void show(String message, Context context) {
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
