/*
 * Wraps a status flag and message around a list of CartItem lines; status reads false and data
 * null unless set.
 */
package telvenex.com.pojo;

import java.util.ArrayList;

public class CartResponse {
    private boolean status;
    private String message;
    /**
     * Null, not empty, when no list has been set.
     */
    private ArrayList<CartItem> data;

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

    public ArrayList<CartItem> getData() {
        return data;
    }

    public void setData(ArrayList<CartItem> data) {
        this.data = data;
    }
}
