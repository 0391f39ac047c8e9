/*
 * Serializable record of plain string fields for sections, floors, tables, booking times, branch
 * and login details, so one instance can be put in a Bundle or Intent as an extra. Every string
 * starts empty; flags start selected and not clickable.
 */
package telvenex.com.localdb

import java.io.Serializable

class Item :Serializable {
    var section_id: String =""
    var section_name : String = ""
    var floor_id : String = ""
    var floor_no : String = ""
    var business_id : String = ""
    var no_of_tables : String = ""
    var no_of_rows : String = ""
    var no_of_columns : String = ""
    var created_ts : String = ""
    var loginUserName: String = ""
    var loginUserPassword: String = ""


    var table_id : String = ""
    var serial_no : String = ""
    var table_no : String = ""
    var table_type : String = ""
    var no_of_seats : String = ""
    var image : String = ""
    var booked_Status : String = ""
    var in_time : String = ""
    var booked_date : String = ""

    var branch : String = ""
    var floor_name : String = ""
    var available_tables : String = ""
    var isSelected : Boolean = true
    var isClickble : Boolean = false
}
