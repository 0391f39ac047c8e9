package telvenex.com.utils

import org.json.JSONArray
import telvenex.com.pojo.UserTypeModel

/**
 * App-wide state: the signed-in business and user (filled from the session by MainActivity and
 * LoginActivity) and the order being worked on (set by the screens that open it).
 */
class Constant {
    companion object {
        // session
        var BUSINESS_ID: String? = null
        var BUSINESS_NAME: String? = null
        var EMAIL: String? = null
        var KEY_TIMEZone: String? = null
        var KEY_Currency: String? = ""
        var RELATIONSHIP_ID: String? = null
        var HAVE_BRANCHS: String? = null
        var USERTYPE: String? = null
        var PHONENUMBER: String? = null
        var USER_ID: String? = null
        var session_Token: String? = null
        var merchant_type: String? = ""
        var business_type: Int = 0
        var userTypeList: MutableList<UserTypeModel> = ArrayList()
        var businessOptionsList: MutableList<UserTypeModel> = ArrayList()
        var ROLES_ARRAY: JSONArray = JSONArray()
        var pickUpTabVisible: Boolean = false
        var deliveryTabVisible: Boolean = false
        var loginDOB: String? = ""
        var menu_last_updated: String? = null

        // Permissions checked before add, update and delete; 0 blocks the action. They follow the
        // roles reply MainActivity keeps in ROLES_ARRAY: an action is blocked when a role entry
        // gives it "0", and allowed before any reply arrives.
        val role_ADD: Int get() = role("add")
        val role_UPDATE: Int get() = role("update")
        val role_DELETE: Int get() = role("delete")

        private fun role(action: String): Int {
            for (i in 0 until ROLES_ARRAY.length()) {
                if (ROLES_ARRAY.optJSONObject(i)?.optString(action) == "0") return 0
            }
            return 1
        }

        // business_type_id of a takeout-only business
        const val BUSINESS_TYPE_6: Int = 6

        // Merchant type whose device prints by itself: KOT and pre-print are skipped for it.
        const val merchant_print_Type: String = "pos"

        // order in hand
        var reservationID: String? = ""
        var customerName: String? = ""
        var customerNumber: String? = ""
        var special_Instructions: String? = ""
        var deliveryAddress: String? = ""
        var orderDateTime: String? = ""
        var only_date: String? = ""
        var only_time: String? = ""
        var currentposition: Int = 0
        var IS_ORDER_ACCEPTED: Boolean = false
        var IS_FROM_PICKUP: Boolean = false
    }
}
