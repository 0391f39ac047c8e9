/*
 * Serves as a shared response shape. OngoingFragment re-serializes it with Gson, reads the status
 * key from the resulting JSON, and on true takes the ongoing_reservations list as its display
 * list. Each list field carries a different kind of row, and any list that is not set stays null.
 */
package telvenex.com.pojo;

import java.util.ArrayList;

public class BasePojo {
    /**
     * Primitive, so it reads false when never set; OngoingFragment treats anything but true as no
     * data and shows an empty list.
     */
    private boolean status;
    /**
     * Boxed, unlike status, so null can be told apart from false.
     */
    private Boolean status1;
    private String error;
    private String msg;
    private String message;
    private String success;
    private ArrayList<TablesList> details;
    private ArrayList<AvailableTables> available_tables;
    /**
     * OngoingFragment keeps this same list object as its static ongoingList rather than copying
     * its items, so what this getter returns is what the adapter renders.
     */
    private ArrayList<OngoingPojo> ongoing_reservations;
    private ArrayList<ReservationsOrdersInfo> reservations_orders_info;

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public Boolean getStatus1() {
        return status1;
    }

    public void setStatus1(Boolean status1) {
        this.status1 = status1;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public ArrayList<TablesList> getDetails() {
        return details;
    }

    public void setDetails(ArrayList<TablesList> details) {
        this.details = details;
    }

    public ArrayList<AvailableTables> getAvailable_tables() {
        return available_tables;
    }

    public void setAvailable_tables(ArrayList<AvailableTables> available_tables) {
        this.available_tables = available_tables;
    }

    public ArrayList<OngoingPojo> getOngoing_reservations() {
        return ongoing_reservations;
    }

    public void setOngoing_reservations(ArrayList<OngoingPojo> ongoing_reservations) {
        this.ongoing_reservations = ongoing_reservations;
    }

    public ArrayList<ReservationsOrdersInfo> getReservations_orders_info() {
        return reservations_orders_info;
    }

    public void setReservations_orders_info(ArrayList<ReservationsOrdersInfo> reservations_orders_info) {
        this.reservations_orders_info = reservations_orders_info;
    }
}
