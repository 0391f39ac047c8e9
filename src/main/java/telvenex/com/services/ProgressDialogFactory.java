package telvenex.com.services;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared "please wait" dialog. Showing replaces a dialog already up; hiding when nothing is
 * shown does nothing.
 */
public class ProgressDialogFactory {

    private static ProgressDialog progressDialog;

    public static void showPleaseWaitProgressDialog(Context context) {
        hideProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog == null) {
            return;
        }
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // the window of a finished activity is already gone
        }
        progressDialog = null;
    }
}
