/*
 * Retrofit declaration of the server API. Each method posts form-encoded fields to an endpoint
 * relative to the base URL that App supplies. Each returns the raw response body, so callers read
 * and parse the JSON themselves. Calls that carry a key field expect a signature computed by the
 * caller. OrderDetailActivity, for example, signs getOrderInfo with an MD5 digest of the order id,
 * a fixed string and the user id. Coordinates, counts and ids all travel as strings.
 */
package cn.bralera.kehu.engine;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Engine {

    /**
     * The field named long carries the longitude. location and moveLocation send the same five
     * fields to different endpoints.
     */
    @FormUrlEncoded
    @POST("location")
    Call<ResponseBody> location(@Field("long") String lon, @Field("lat") String lat, @Field("province") String province,
                                @Field("city") String city, @Field("district") String district);

    @FormUrlEncoded
    @POST("moveLocation")
    Call<ResponseBody> moveLocation(@Field("long") String lon, @Field("lat") String lat, @Field("province") String province,
                                    @Field("city") String city, @Field("district") String district);

    @FormUrlEncoded
    @POST("getCharge")
    Call<ResponseBody> getCharge(@Field("user_id") String userId);

    /**
     * Places an order from a start and an end address with their coordinates, plus a note, a start
     * time and a signature key.
     */
    @FormUrlEncoded
    @POST("makeOrder")
    Call<ResponseBody> makeOrder(@Field("order_type") String orderType, @Field("s_address") String sAddress,
                                 @Field("s_long") String sLon, @Field("s_lat") String sLat,
                                 @Field("e_address") String eAddress, @Field("e_long") String eLon,
                                 @Field("e_lat") String eLat, @Field("user_id") String userId,
                                 @Field("note") String note, @Field("key") String key, @Field("s_time") String sTime);

    /**
     * Takes a mobile number and a count where makeOrder takes an order type and a start time; the
     * other fields are the same.
     */
    @FormUrlEncoded
    @POST("makeDOrder")
    Call<ResponseBody> makeDOrder(@Field("mobile") String mobile, @Field("s_address") String sAddress,
                                  @Field("s_long") String sLon, @Field("s_lat") String sLat,
                                  @Field("e_address") String eAddress, @Field("e_long") String eLon,
                                  @Field("e_lat") String eLat, @Field("user_id") String userId,
                                  @Field("note") String note, @Field("count") String count, @Field("key") String key);

    /**
     * pushOrder and cancelOrder send the same three fields: an order list string, the user id and
     * a key.
     */
    @FormUrlEncoded
    @POST("pushOrder")
    Call<ResponseBody> pushOrder(@Field("order_list") String orderList, @Field("user_id") String userId, @Field("key") String key);

    @FormUrlEncoded
    @POST("getOrderInfo")
    Call<ResponseBody> getOrderInfo(@Field("order_id") String orderId, @Field("user_id") String userId, @Field("key") String key);

    @FormUrlEncoded
    @POST("getDriverLoc")
    Call<ResponseBody> getDriverLoc(@Field("sj_id") String sjId);

    @FormUrlEncoded
    @POST("cancelOrder")
    Call<ResponseBody> cancelOrder(@Field("order_list") String orderList, @Field("user_id") String userId, @Field("key") String key);

    @FormUrlEncoded
    @POST("sendIdenCode")
    Call<ResponseBody> sendIdenCode(@Field("code") String code, @Field("mobile") String mobile, @Field("key") String key);

    @FormUrlEncoded
    @POST("register")
    Call<ResponseBody> register(@Field("mobile") String mobile, @Field("pwd") String pwd, @Field("uname") String uname,
                                @Field("code") String code, @Field("alipay") String alipay,
                                @Field("device_token") String deviceToken, @Field("key") String key);

    @FormUrlEncoded
    @POST("updateUserInfo")
    Call<ResponseBody> updateUserInfo(@Field("nickname") String nickname, @Field("head_pic") String headPic, @Field("user_id") String userId);

    /**
     * The only call here that sends a password. It carries no key. LoginActivity reads a status
     * code and a result object from the reply.
     */
    @FormUrlEncoded
    @POST("login")
    Call<ResponseBody> login(@Field("mobile") String mobile, @Field("pwd") String pwd);
}
