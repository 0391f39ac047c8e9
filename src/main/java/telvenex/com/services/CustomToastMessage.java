package telvenex.com.services;

import android.content.Context;
import android.widget.Toast;

public class CustomToastMessage {

    /** Shows a short toast; nothing when there is no context. */
    public void toastMessage(Context context, String message) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
