/*
 * Top-level reply of getPaymentmethod, built by Retrofit's Gson converter. status and message sit
 * at the top level, and everything else is under data. Data holds the payment_details list, a
 * PaymentStatusModel and img_url, so callers go through getData() first and then its getters.
 */
package telvenex.com.pojo;

import java.util.ArrayList;

public class PaymentMethodModel {
    private boolean status;
    private String message;
    /**
     * Null when the reply has no data object, so check it before calling getPayment_details or the
     * other Data getters.
     */
    private Data data;

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Null rather than empty when the key is absent; an empty JSON array gives an empty list.
         */
        private ArrayList<PaymentMethodDataModel> payment_details;
        private PaymentStatusModel payment_status;
        private String img_url;

        public ArrayList<PaymentMethodDataModel> getPayment_details() {
            return payment_details;
        }

        public void setPayment_details(ArrayList<PaymentMethodDataModel> payment_details) {
            this.payment_details = payment_details;
        }

        public PaymentStatusModel getPayment_status() {
            return payment_status;
        }

        public void setPayment_status(PaymentStatusModel payment_status) {
            this.payment_status = payment_status;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }
    }
}
