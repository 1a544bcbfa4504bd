/*
 * Declares the driver app's backend calls for Retrofit, which builds the implementation from the
 * annotations. @GET methods put their arguments in the query string, @FormUrlEncoded posts send
 * each @Field as a form pair, and uploadFile alone sends a multipart body. The interface keeps no
 * state. Under the RxJava 2 call adapter, a request goes out only when its Observable is
 * subscribed, and each new subscription sends it again. Six calls are paged by a page and
 * page_size pair and return ListEntity items, while getBanners returns a bare List.
 */
package com.norretix.seatodriver.api;

import com.norretix.seatodriver.mvp.model.entity.AddBankCardCodeEntity;
import com.norretix.seatodriver.mvp.model.entity.AddBankCardEntity;
import com.norretix.seatodriver.mvp.model.entity.AreaEntity;
import com.norretix.seatodriver.mvp.model.entity.BalanceRecordEntity;
import com.norretix.seatodriver.mvp.model.entity.BankCardEntity;
import com.norretix.seatodriver.mvp.model.entity.BankEntity;
import com.norretix.seatodriver.mvp.model.entity.BannerEntity;
import com.norretix.seatodriver.mvp.model.entity.CategoryEntity;
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity;
import com.norretix.seatodriver.mvp.model.entity.ListEntity;
import com.norretix.seatodriver.mvp.model.entity.LoginEntity;
import com.norretix.seatodriver.mvp.model.entity.MessageEntity;
import com.norretix.seatodriver.mvp.model.entity.MyOrderDetailEntity;
import com.norretix.seatodriver.mvp.model.entity.MyOrderEntity;
import com.norretix.seatodriver.mvp.model.entity.MyOrderStatusEntity;
import com.norretix.seatodriver.mvp.model.entity.OngoingOrderEntity;
import com.norretix.seatodriver.mvp.model.entity.OrderDetailEntity;
import com.norretix.seatodriver.mvp.model.entity.OrderEntity;
import com.norretix.seatodriver.mvp.model.entity.RedPackageEntity;
import com.norretix.seatodriver.mvp.model.entity.UploadEntity;
import com.norretix.seatodriver.mvp.model.entity.UserEntity;
import com.norretix.seatodriver.mvp.model.entity.VersionEntity;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Retrofit service for the driver backend. Each call returns an Observable wrapping
 * HttpResultEntity, so callers unwrap the envelope themselves; paths are relative to the base URL
 * the Retrofit instance is built with.
 */
public interface DriverApi {

    /**
     * A plain GET with no arguments, so the URL carries no query string; the payload is one
     * UserEntity rather than a list.
     */
    @GET("drivers/users/info")
    Observable<HttpResultEntity<UserEntity>> getUserInfo();

    /**
     * An int query value is sent as its decimal text, so type 2 becomes ?type=2 on the URL.
     */
    @GET("category/check-version")
    Observable<HttpResultEntity<VersionEntity>> checkVersion(@Query("type") int type);

    /**
     * Both ints travel in the form body, not the URL: type 1 with status 0 becomes the body
     * type=1&status=0. The payload is read as a plain String.
     */
    @POST("drivers/set/operation")
    @FormUrlEncoded
    Observable<HttpResultEntity<String>> setDriverOperation(@Field("type") int type,
                                                   @Field("status") int status);

    /**
     * Paged by page and page_size next to module; the items come back wrapped in ListEntity, like
     * the other paged calls.
     */
    @GET("users/set/message")
    Observable<HttpResultEntity<ListEntity<MessageEntity>>> getMessages(@Query("module") int module,
                                                               @Query("page") int page,
                                                               @Query("page_size") int pageSize);

    @GET("drivers/orders/list")
    Observable<HttpResultEntity<ListEntity<OrderEntity>>> getOrderList(@Query("page") int page,
                                                              @Query("page_size") int pageSize,
                                                              @Query("is_push") String isPush);

    /**
     * A null parentId omits pid from the query for the same reason; the result is a ListEntity
     * with no paging arguments.
     */
    @GET("category/getlist")
    Observable<HttpResultEntity<ListEntity<CategoryEntity>>> getCategories(@Query("pid") String parentId);

    /**
     * Takes page_size but no page, and the payload is a bare List without the ListEntity wrapper.
     */
    @GET("ad/banner")
    Observable<HttpResultEntity<List<BannerEntity>>> getBanners(@Query("ad_id") String adId,
                                                       @Query("page_size") int pageSize);


    /**
     * Sends telephone, source and type as form fields; login reuses the telephone and source keys
     * and adds code.
     */
    @POST("login/send-tel")
    @FormUrlEncoded
    Observable<HttpResultEntity<String>> sendLoginSms(@Field("telephone") String mobile,
                                             @Field("source") int source,
                                             @Field("type") int type);

    /**
     * Old and new passwords go as the form fields password and new_password, whereas
     * createAccountPassword and forgetAccountPassword send only password.
     */
    @POST("users/set/update-account-pwd")
    @FormUrlEncoded
    Observable<HttpResultEntity<String>> updateAccountPassword(@Field("password") String password,
                                                      @Field("new_password") String newPassword);

    /**
     * The Java parameter userType goes out under the key type, the same key that sendLoginSms and
     * flashLogin use.
     */
    @POST("login/in")
    @FormUrlEncoded
    Observable<HttpResultEntity<LoginEntity>> login(@Field("telephone") String mobile,
                                           @Field("code") String code,
                                           @Field("source") int source,
                                           @Field("type") int userType);

    /**
     * money is a String, so the amount reaches the server as the exact text the caller formats,
     * such as 12.50; no numeric conversion happens here.
     */
    @POST("users/index/withdraw")
    @FormUrlEncoded
    Observable<HttpResultEntity<String>> withdraw(@Field("users_bank_id") String bankId,
                                         @Field("money") String money,
                                         @Field("password") String password);


    /**
     * The category is sent both as category_id and as category_name; nothing here checks that the
     * two match.
     */
    @POST("set/feedback/create")
    @FormUrlEncoded
    Observable<HttpResultEntity<String>> createFeedback(@Field("category_id") String categoryId,
                                               @Field("category_name") String categoryName,
                                               @Field("content") String content,
                                               @Field("type") int type);

    @POST("drivers/orders/cancel")
    @FormUrlEncoded
    Observable<HttpResultEntity<String>> cancelOrder(@Field("id") String orderId,
                                            @Field("category_id") String categoryId,
                                            @Field("images") String images,
                                            @Field("remark") String remark);

    /**
     * Carries the same wire keys as createBankCard plus id, which names the card to change.
     */
    @POST("users/bank/update")
    @FormUrlEncoded
    Observable<HttpResultEntity<String>> updateBankCard(@Field("id") String bankCardId,
                                               @Field("truename") String name,
                                               @Field("idcard") String idCard,
                                               @Field("bank") String bank,
                                               @Field("open_bank") String openBank,
                                               @Field("bank_card") String bankCard,
                                               @Field("type") int type,
                                               @Field("bank_id") String bankId,
                                               @Field("area_id") String areaId);

    /**
     * Unlike most posts here, this call returns a structured AddBankCardCodeEntity instead of a
     * String; checkBankCardCode later posts a req_sn together with a code.
     */
    @POST("users/bank/send-code")
    @FormUrlEncoded
    Observable<HttpResultEntity<AddBankCardCodeEntity>> sendBankCardCode(@Field("bank_id") String bankId,
                                                                @Field("bank_card") String bankCardNum,
                                                                @Field("truename") String name,
                                                                @Field("idcard") String idCard,
                                                                @Field("telephone") String mobile);

    /**
     * The Java name branch is sent as open_bank and number as bank_card; the reply is an
     * AddBankCardEntity.
     */
    @POST("users/bank/create")
    @FormUrlEncoded
    Observable<HttpResultEntity<AddBankCardEntity>> createBankCard(@Field("truename") String name,
                                                          @Field("idcard") String idCard,
                                                          @Field("bank") String bank,
                                                          @Field("open_bank") String branch,
                                                          @Field("bank_card") String number,
                                                          @Field("type") int type,
                                                          @Field("bank_id") String bankId,
                                                          @Field("area_id") String areaId);

    /**
     * Posts to the in-order update endpoint; the coordinates go as Strings,
     * and the image field is singular here while cancelOrder uses images.
     */
    @POST("drivers/orders/update-in-order")
    @FormUrlEncoded
    Observable<HttpResultEntity<String>> updateOrderStatus(@Field("id") String id,
                                           @Field("category_id") String categoryId,
                                           @Field("category_name") String categoryName,
                                           @Field("image") String image,
                                           @Field("remark") String remark,
                                           @Field("longitude") String longitude,
                                           @Field("latitude") String latitude);

    @Multipart
    @POST("upload")
    Observable<HttpResultEntity<UploadEntity>> uploadFile(@Part("name") String name,
                                                 @Part("type") String type,
                                                 @Part() MultipartBody.Part file);

    /**
     * A GET with no parameters, while setOnline is a form POST, so the two differ in HTTP method
     * as well as in path.
     */
    @GET("drivers/set/offline")
    Observable<HttpResultEntity<String>> setOffline();

    /**
     * Paged like getOrderList but from a different path and with no is_push filter; the items are
     * MyOrderEntity.
     */
    @GET("drivers/orders/index")
    Observable<HttpResultEntity<ListEntity<MyOrderEntity>>> getMyOrders(@Query("page") int page,
                                                               @Query("page_size") int pageSize);

    /**
     * dates is one String field, so any number of dates has to be joined into a single form value
     * before the call.
     */
    @POST("drivers/set/online")
    @FormUrlEncoded
    Observable<HttpResultEntity<String>> setOnline(@Field("dates") String dates);


    /**
     * A null pid is left out of the query string; type is always sent, because an int cannot be
     * null.
     */
    @GET("area/getlist")
    Observable<HttpResultEntity<ListEntity<AreaEntity>>> getAreas(@Query("pid") String pid,
                                                         @Query("type") int type);


    /**
     * Takes no telephone, only code, source and type, and returns the same LoginEntity that login
     * does.
     */
    @POST("users/login/flash")
    @FormUrlEncoded
    Observable<HttpResultEntity<LoginEntity>> flashLogin(@Field("code") String code,
                                                @Field("source") int source,
                                                @Field("type") int type);


    /**
     * Posts req_sn and code together; the payload is read only as a String.
     */
    @POST("users/bank/check-code")
    @FormUrlEncoded
    Observable<HttpResultEntity<String>> checkBankCardCode(@Field("req_sn") String reqSn,
                                                  @Field("code") String code);

    /**
     * Takes no order id and returns a single OngoingOrderEntity, not a list.
     */
    @GET("drivers/orders/in-order")
    Observable<HttpResultEntity<OngoingOrderEntity>> getOngoingOrder();

    @GET("drivers/users/envelope")
    Observable<HttpResultEntity<ListEntity<RedPackageEntity>>> getRedPackets(@Query("page") int page,
                                                                    @Query("page_size") int pageSize);

    /**
     * Uses the order-info path and OrderDetailEntity; getMyOrderDetail uses drivers/orders/info
     * and another entity, so the two cannot stand in for each other.
     */
    @GET("drivers/orders/order-info")
    Observable<HttpResultEntity<OrderDetailEntity>> getOrderDetail(@Query("id") String id);

    @POST("users/set/send-tel")
    Observable<HttpResultEntity<String>> sendAccountSms();

    @GET("users/index")
    Observable<HttpResultEntity<ListEntity<BalanceRecordEntity>>> getBalanceRecords(@Query("page") int page,
                                                                           @Query("page_size") int pageSize);


    /**
     * Sends only the order id, under the key id.
     */
    @POST("drivers/orders/create")
    @FormUrlEncoded
    Observable<HttpResultEntity<String>> createOrder(@Field("id") String orderId);

    /**
     * Neither paged nor filtered: the request carries no query string.
     */
    @GET("category/banklist")
    Observable<HttpResultEntity<ListEntity<BankEntity>>> getBankList();

    @GET("users/bank/index")
    Observable<HttpResultEntity<ListEntity<BankCardEntity>>> getBankCards(@Query("page") int page,
                                                                 @Query("page_size") int pageSize);

    /**
     * Same id query key as getOrderStatus and getOrderDetail, but each returns its own entity
     * type.
     */
    @GET("drivers/orders/info")
    Observable<HttpResultEntity<MyOrderDetailEntity>> getMyOrderDetail(@Query("id") String orderId);

    @GET("drivers/orders/status")
    Observable<HttpResultEntity<MyOrderStatusEntity>> getOrderStatus(@Query("id") String orderId);

    @POST("users/set/create-account-pwd")
    @FormUrlEncoded
    Observable<HttpResultEntity<String>> createAccountPassword(@Field("password") String password);

    /**
     * The card is picked by its id alone.
     */
    @POST("users/bank/del")
    @FormUrlEncoded
    Observable<HttpResultEntity<String>> deleteBankCard(@Field("id") String bankCardId);

    @POST("users/set/check-code")
    @FormUrlEncoded
    Observable<HttpResultEntity<String>> checkAccountCode(@Field("code") String code);

    /**
     * Sends only the new password, with no old one, unlike updateAccountPassword.
     */
    @POST("users/set/forget-account-pwd")
    @FormUrlEncoded
    Observable<HttpResultEntity<String>> forgetAccountPassword(@Field("password") String password);

}
