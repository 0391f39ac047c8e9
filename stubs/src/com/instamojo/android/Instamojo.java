// Stand-in for com.instamojo.android.Instamojo from the Instamojo Android SDK (payment gateway, a billing
// service; no registry serves it). Only the members PaymentOptionstakeOutFragment calls. No payment is
// ever taken: initiatePayment answers unpaid, through onPaymentCancelled() (or onInitiatePaymentFailure
// when the SDK was not initialised or no order id is given), posted to the main thread as the gateway's
// screen would answer after closing.
package com.instamojo.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Instamojo {
    public enum Environment {
        TEST,
        PRODUCTION
    }

    public interface InstamojoPaymentCallback {
        void onInstamojoPaymentComplete(String orderID, String transactionID, String paymentID, String paymentStatus);

        void onPaymentCancelled();

        void onInitiatePaymentFailure(String errorMessage);
    }

    private static Instamojo instance;

    private Environment environment;

    private Instamojo() {
    }

    public static synchronized Instamojo getInstance() {
        if (instance == null) {
            instance = new Instamojo();
        }
        return instance;
    }

    public void initialize(Context context, Environment environment) {
        this.environment = environment;
    }

    public void initiatePayment(Activity activity, final String orderID, final InstamojoPaymentCallback callback) {
        final boolean initialized = environment != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    callback.onInitiatePaymentFailure("Instamojo SDK is not initialized");
                } else if (orderID == null || orderID.isEmpty()) {
                    callback.onInitiatePaymentFailure("Invalid order id");
                } else {
                    callback.onPaymentCancelled();
                }
            }
        });
    }
}
