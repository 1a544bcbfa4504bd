/*
 * Declares Retrofit calls for location data: fetching the points stored for an order, uploading
 * one location fix, and posting a log event. Arguments go as form fields, except the order id,
 * which is a query value, and the stage of a log event, which is a URL path segment.
 */
package com.norretix.seatodriver.api;

import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity;
import com.norretix.seatodriver.mvp.model.entity.ListEntity;
import com.norretix.seatodriver.mvp.model.entity.LocationEntity;
import com.norretix.seatodriver.mvp.model.entity.UploadLocationEntity;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LocationApi {

    /**
     * The path literally ends in orderid, and the actual id is sent as the id query value.
     */
    @GET("v1/driver/locations/orderid")
    Observable<HttpResultEntity<ListEntity<LocationEntity>>> getOrderLocations(@Query("id") String orderId);

    /**
     * Each fix is posted as form text: doubles and floats as their decimal strings, and time as a
     * whole long number.
     */
    @POST("v1/driver/location")
    @FormUrlEncoded
    Observable<HttpResultEntity<UploadLocationEntity>> uploadLocation(@Field("topic") String topic,
                                                   @Field("latitude") double latitude,
                                   @Field("longitude") double longitude,
                                   @Field("speed") float speed,
                                   @Field("bearing") float bearing,
                                   @Field("time") long time,
                                   @Field("orderId") String orderId,
                                   @Field("driverId") String driverId,
                                   @Field("stage") String stage);

    /**
     * The stage replaces {Path} in the URL and is encoded by default, so a stage of a/b becomes
     * v1/log/event/a%2Fb. The capitalised keys such as Who and Desc reach the server exactly as
     * written.
     */
    @POST("v1/log/event/{Path}")
    @FormUrlEncoded
    Observable<HttpResultEntity<String>> uploadLogEvent(@Path("Path") String stage,
                                                        @Field("Who") String who,
                              @Field("Latitude") String latitude,
                              @Field("Longitude") String longitude,
                              @Field("Source") int source,
                              @Field("Tag") String tag,
                              @Field("Title") String title,
                              @Field("SubTitle") String subTitle,
                                                        @Field("Desc") String desc);
}
