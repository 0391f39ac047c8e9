/*
 * Reply type shared by the pickuporders and deliveryorders calls, so both endpoints are read
 * through the same keys. Gson fills reservations_info with one OrdersReservationModel per array
 * element.
 */
package telvenex.com.pojo;

import java.util.ArrayList;

public class PickUpOrdersResponse {
    private boolean status;
    private String error;
    /**
     * Null when the key is missing and empty for an empty array, so check for null before
     * iterating.
     */
    private ArrayList<OrdersReservationModel> reservations_info;

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public ArrayList<OrdersReservationModel> getReservations_info() {
        return reservations_info;
    }

    public void setReservations_info(ArrayList<OrdersReservationModel> reservations_info) {
        this.reservations_info = reservations_info;
    }
}
