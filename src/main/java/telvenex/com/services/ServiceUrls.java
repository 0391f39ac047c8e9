/*
 * Declares the backend endpoints that ServiceBaseAPI turns into a Retrofit service. Each method
 * takes the request as a ready JSON String, which the scalars converter sends unchanged, plus a
 * Content-Type value that Retrofit applies to that body. The declared reply type decides how the
 * body is read: JsonObject leaves parsing to the caller, while the model types are filled by the
 * Gson converter. Each method returns an unstarted Call that the caller runs with enqueue or
 * execute.
 */
package telvenex.com.services;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import telvenex.com.pojo.BMTMenuItems;
import telvenex.com.pojo.BasePojo;
import telvenex.com.pojo.CartResponse;
import telvenex.com.pojo.GenerateBillModel;
import telvenex.com.pojo.KitchenOrdersMainModel;
import telvenex.com.pojo.PaymentMethodModel;
import telvenex.com.pojo.PickUpOrdersResponse;
import telvenex.com.pojo.PromocodeAppliedModel;

/**
 * The backend API. Every call is a POST of a JSON text body to base_url + the method name.
 */
public interface ServiceUrls {

    // replies read as JsonObject
    @POST("acceptKitchenOrders")
    Call<JsonObject> acceptKitchenOrders(@Body String body, @Header("Content-Type") String contentType);

    @POST("readyKitchenOrders")
    Call<JsonObject> readyKitchenOrders(@Body String body, @Header("Content-Type") String contentType);

    /**
     * A Call can run only once; running the same Call again throws IllegalStateException, so
     * retries use call.clone().
     */
    @POST("closeKitchenOrders")
    Call<JsonObject> closeKitchenOrders(@Body String body, @Header("Content-Type") String contentType);

    @POST("acceptorders_post")
    Call<JsonObject> acceptorders_post(@Body String body, @Header("Content-Type") String contentType);

    /**
     * As with every JsonObject method here, a reply that is not a JSON object fails conversion and
     * reaches onFailure instead of onResponse.
     */
    @POST("addReservation")
    Call<JsonObject> addReservation(@Body String body, @Header("Content-Type") String contentType);

    /**
     * An HTTP error status still reaches onResponse, with isSuccessful false and body() null; the
     * error text is in errorBody().
     */
    @POST("addToCart")
    Call<JsonObject> addToCart(@Body String body, @Header("Content-Type") String contentType);

    @POST("billKOTPDF")
    Call<JsonObject> billKOTPDF(@Body String body, @Header("Content-Type") String contentType);

    @POST("pushToKitchen")
    Call<JsonObject> pushToKitchen(@Body String body, @Header("Content-Type") String contentType);

    @POST("billPDF")
    Call<JsonObject> billPDF(@Body String body, @Header("Content-Type") String contentType);

    @POST("billPayment_pickup")
    Call<JsonObject> billPayment_pickup(@Body String body, @Header("Content-Type") String contentType);

    @POST("billPayment_delivery")
    Call<JsonObject> billPayment_delivery(@Body String body, @Header("Content-Type") String contentType);

    @POST("payment_gateway")
    Call<JsonObject> payment_gateway(@Body String body, @Header("Content-Type") String contentType);

    @POST("can_upcomorder")
    Call<JsonObject> can_upcomorder(@Body String body, @Header("Content-Type") String contentType);

    @POST("order_close")
    Call<JsonObject> order_close(@Body String body, @Header("Content-Type") String contentType);

    @POST("order_ready")
    Call<JsonObject> order_ready(@Body String body, @Header("Content-Type") String contentType);

    @POST("create_pickup")
    Call<JsonObject> create_pickup(@Body String body, @Header("Content-Type") String contentType);

    @POST("create_delivery")
    Call<JsonObject> create_delivery(@Body String body, @Header("Content-Type") String contentType);

    @POST("dashBoard")
    Call<JsonObject> dashBoard(@Body String body, @Header("Content-Type") String contentType);

    @POST("deleteCartItem")
    Call<JsonObject> deleteCartItem(@Body String body, @Header("Content-Type") String contentType);

    @POST("floorsList")
    Call<JsonObject> floorsList(@Body String body, @Header("Content-Type") String contentType);

    @POST("getNames")
    Call<JsonObject> getNames(@Body String body, @Header("Content-Type") String contentType);

    @POST("getSectionList")
    Call<JsonObject> getSectionList(@Body String body, @Header("Content-Type") String contentType);

    @POST("forgotRequest")
    Call<JsonObject> forgotRequest(@Body String body, @Header("Content-Type") String contentType);

    /**
     * No method declares an auth header, and the only header parameter is Content-Type, so any
     * credentials have to be inside the body text the caller builds.
     */
    @POST("login_new")
    Call<JsonObject> login_new(@Body String body, @Header("Content-Type") String contentType);

    @POST("notifications")
    Call<JsonObject> notifications(@Body String body, @Header("Content-Type") String contentType);

    @POST("reservationsCount")
    Call<JsonObject> reservationsCount(@Body String body, @Header("Content-Type") String contentType);

    @POST("roles")
    Call<JsonObject> roles(@Body String body, @Header("Content-Type") String contentType);

    @POST("quickReservation")
    Call<JsonObject> quickReservation(@Body String body, @Header("Content-Type") String contentType);

    @POST("updateCartItem")
    Call<JsonObject> updateCartItem(@Body String body, @Header("Content-Type") String contentType);

    @POST("update_order_instructions")
    Call<JsonObject> update_order_instructions(@Body String body, @Header("Content-Type") String contentType);

    /**
     * ReservationsFragment.getReservationsList calls this with business_id, session_token,
     * logout_token and X-API-KEY in the body, then reads status and the reservations array from
     * the reply.
     */
    @POST("reservationsList")
    Call<JsonObject> reservationsList(@Body String body, @Header("Content-Type") String contentType);

    // replies read as BasePojo
    @POST("buzzMsg")
    Call<BasePojo> buzzMsg(@Body String body, @Header("Content-Type") String contentType);

    /**
     * BasePojo replies are read by Gson into that type, so keys the class does not declare are
     * dropped, and declared keys that are missing stay at their defaults.
     */
    @POST("cancelReservation")
    Call<BasePojo> cancelReservation(@Body String body, @Header("Content-Type") String contentType);

    @POST("reservationMoveToOngoing")
    Call<BasePojo> reservationMoveToOngoing(@Body String body, @Header("Content-Type") String contentType);

    @POST("updateReservation")
    Call<BasePojo> updateReservation(@Body String body, @Header("Content-Type") String contentType);

    @POST("buzzOrder")
    Call<BasePojo> buzzOrder(@Body String body, @Header("Content-Type") String contentType);

    @POST("cancelOrder")
    Call<BasePojo> cancelOrder(@Body String body, @Header("Content-Type") String contentType);

    @POST("checkBillNo")
    Call<BasePojo> checkBillNo(@Body String body, @Header("Content-Type") String contentType);

    @POST("feedback")
    Call<BasePojo> feedback(@Body String body, @Header("Content-Type") String contentType);

    @POST("rewardsInfo")
    Call<BasePojo> rewardsInfo(@Body String body, @Header("Content-Type") String contentType);

    /**
     * getTables and getTablesList post to different paths but share the BasePojo reply type.
     */
    @POST("getTables")
    Call<BasePojo> getTables(@Body String body, @Header("Content-Type") String contentType);

    @POST("getTablesList")
    Call<BasePojo> getTablesList(@Body String body, @Header("Content-Type") String contentType);

    @POST("ongoingOrderComplete")
    Call<BasePojo> ongoingOrderComplete(@Body String body, @Header("Content-Type") String contentType);

    @POST("ongoingReservationsOrders")
    Call<BasePojo> ongoingReservationsOrders(@Body String body, @Header("Content-Type") String contentType);

    @POST("reservationsOrders")
    Call<BasePojo> reservationsOrders(@Body String body, @Header("Content-Type") String contentType);

    // replies read as GenerateBillModel
    @POST("generateBill")
    Call<GenerateBillModel> generateBill(@Body String body, @Header("Content-Type") String contentType);

    /**
     * generateBill, generateBill2 and generateBill3 all read into GenerateBillModel, so any key
     * one of them sends that GenerateBillModel lacks is not kept.
     */
    @POST("generateBill2")
    Call<GenerateBillModel> generateBill2(@Body String body, @Header("Content-Type") String contentType);

    /**
     * generateBill4, declared next, differs: its reply is read as PromocodeAppliedModel, with the
     * amounts under data.
     */
    @POST("generateBill3")
    Call<GenerateBillModel> generateBill3(@Body String body, @Header("Content-Type") String contentType);

    // replies read as PromocodeAppliedModel
    @POST("generateBill4")
    Call<PromocodeAppliedModel> generateBill4(@Body String body, @Header("Content-Type") String contentType);

    // replies read as BMTMenuItems
    @POST("getCartItems_new")
    Call<BMTMenuItems> getCartItems_new(@Body String body, @Header("Content-Type") String contentType);

    /**
     * getCartItems_new and restaurantMenuItemsList share BMTMenuItems, while getCartItems reads
     * into CartResponse, so the two cart paths give callers different types.
     */
    @POST("restaurantMenuItemsList")
    Call<BMTMenuItems> restaurantMenuItemsList(@Body String body, @Header("Content-Type") String contentType);

    // replies read as CartResponse
    @POST("getCartItems")
    Call<CartResponse> getCartItems(@Body String body, @Header("Content-Type") String contentType);

    // replies read as PaymentMethodModel
    @POST("getPaymentmethod")
    Call<PaymentMethodModel> getPaymentmethod(@Body String body, @Header("Content-Type") String contentType);

    // replies read as KitchenOrdersMainModel
    @POST("kitchenOrders")
    Call<KitchenOrdersMainModel> kitchenOrders(@Body String body, @Header("Content-Type") String contentType);

    // replies read as PickUpOrdersResponse
    @POST("pickuporders")
    Call<PickUpOrdersResponse> pickuporders(@Body String body, @Header("Content-Type") String contentType);

    /**
     * Shares PickUpOrdersResponse with pickuporders, so both fill reservations_info with
     * OrdersReservationModel rows, including the "long" key mapped to lng.
     */
    @POST("deliveryorders")
    Call<PickUpOrdersResponse> deliveryorders(@Body String body, @Header("Content-Type") String contentType);
}
