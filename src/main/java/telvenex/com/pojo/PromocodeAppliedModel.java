/*
 * Top-level reply of generateBill4 as read by the Gson converter, with status and message at the
 * top and the amounts under data. data is null when the reply has no data object, so check
 * getData() before calling its getters.
 */
package telvenex.com.pojo;

public class PromocodeAppliedModel {
    private boolean status;
    private String message;
    private PromocodeAppliedData data;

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

    public PromocodeAppliedData getData() {
        return data;
    }

    public void setData(PromocodeAppliedData data) {
        this.data = data;
    }
}
